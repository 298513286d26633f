/*
 * Measures and draws one circle per adapter page along the chosen orientation and follows the
 * pager's scroll. setViewPager must be called before there is anything to draw; until then the
 * count is 0. The pager's callbacks store the current page and its fraction, and onDraw uses them
 * to place the filled circle.
 */
package me.evtatia.app.widget.pagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.calmetro.evtatia.R;

/**
 * A row (or column) of circles, one per page of a ViewPager, the current page's filled; the fill
 * slides with the pager unless snap is set. Attributes: centered, fillColor, pageColor, radius,
 * snap, strokeColor, strokeWidth, android:orientation.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pageFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private boolean centered;
    private boolean snap;
    private int orientation;
    private ViewPager viewPager;
    /**
     * The page at the left or top of the current scroll, as given by the pager.
     */
    private int currentPage;
    /**
     * How far, from 0 to below 1, the scroll has moved toward the next page.
     */
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
        // Defaults: centered, horizontal, a transparent page fill, a 1dp stroke and a 3dp radius.
        centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, true);
        orientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, LinearLayout.HORIZONTAL);
        pageFillPaint.setStyle(Paint.Style.FILL);
        pageFillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, 0x00000000));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, 0xFFDDDDDD));
        strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, dp));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, 0xFFFFFFFF));
        radius = a.getDimension(R.styleable.CirclePageIndicator_radius, 3 * dp);
        snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, false);
        if (a.hasValue(R.styleable.CirclePageIndicator_android_background)) {
            setBackground(a.getDrawable(R.styleable.CirclePageIndicator_android_background));
        }
        a.recycle();
    }

    public void setViewPager(ViewPager view) {
        // The same pager again is ignored, so the listener is never added twice.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        // Throws before any field changes, so the old pager is left unhooked but not replaced.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // The page count sets the measured size, so a layout pass is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        boolean horizontal = orientation == LinearLayout.HORIZONTAL;
        int longSize = horizontal ? getWidth() : getHeight();
        int longPaddingBefore = horizontal ? getPaddingLeft() : getPaddingTop();
        int longPaddingAfter = horizontal ? getPaddingRight() : getPaddingBottom();
        int shortPaddingBefore = horizontal ? getPaddingTop() : getPaddingLeft();
        // Each circle takes its diameter plus one radius of gap, so with radius 10 the centers are
        // 30 apart.
        float step = radius * 3;
        float shortOffset = shortPaddingBefore + radius;
        float longOffset = longPaddingBefore + radius;
        if (centered) {
            // Moves the row so its count * step length sits in the middle of the padded space:
            // width 200, no padding, 3 circles with radius 10 gives 10 + 100 - 45 = 65.
            longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * step) / 2.0f);
        }
        // The page fill is shrunk by half the stroke so it stays inside the stroke's line.
        float pageRadius = strokePaint.getStrokeWidth() > 0 ? radius - strokePaint.getStrokeWidth() / 2.0f : radius;
        for (int i = 0; i < count; i++) {
            float along = longOffset + (i * step);
            float cx = horizontal ? along : shortOffset;
            float cy = horizontal ? shortOffset : along;
            // A fully transparent page color is not drawn at all.
            if (pageFillPaint.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, pageRadius, pageFillPaint);
            }
            // The two radii differ only when the stroke width is above 0, so the outline is drawn
            // only then.
            if (pageRadius != radius) {
                canvas.drawCircle(cx, cy, radius, strokePaint);
            }
        }
        // Without snap the fill slides: page 1 at offset 0.5 is placed 1.5 steps along, halfway
        // between the second and third circles.
        float along = longOffset + (snap ? currentPage : currentPage + pageOffset) * step;
        canvas.drawCircle(horizontal ? along : shortOffset, horizontal ? shortOffset : along, radius, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean horizontal = orientation == LinearLayout.HORIZONTAL;
        int count = getCount();
        // Diameters plus one radius between each pair, plus 1 pixel: 3 circles with radius 10 want
        // 60 + 20 + 1 = 81 plus padding.
        int longWanted = (int) (count * 2 * radius + (count - 1) * radius + 1) + (horizontal ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom());
        int shortWanted = (int) (2 * radius + 1) + (horizontal ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight());
        // resolveSize keeps the wanted size within whatever the parent's spec allows.
        int w = resolveSize(horizontal ? longWanted : shortWanted, widthMeasureSpec);
        int h = resolveSize(horizontal ? shortWanted : longWanted, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // A selected page has no fraction left, so the fill rests exactly on its circle.
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
