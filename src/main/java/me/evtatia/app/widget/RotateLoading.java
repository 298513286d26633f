/*
 * Draws the spinner frame by frame. Each onDraw while started paints the shadow and then the two
 * arcs, turns both start angles by a fixed step and asks for the next frame. stop ends the loop
 * because the next onDraw returns before asking again.
 */
package me.evtatia.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.calmetro.evtatia.R;

/**
 * A spinning loading ring: two arcs that turn while started (start / stop), with a faint shadow
 * copy offset by shadow_position. Attributes loading_color, loading_width, shadow_position.
 */
public class RotateLoading extends View {
    /**
     * 10 degrees per frame, so one full turn takes 36 frames.
     */
    private static final int FRAME_DEGREES = 10;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final RectF shadowBounds = new RectF();
    private int loadingColor = Color.WHITE;
    private float loadingWidth;
    private float shadowPosition;
    /**
     * The two arcs start 180 degrees apart and both turn by the same step, so they always stay
     * opposite each other.
     */
    private int topDegree = 10;
    private int bottomDegree = 190;
    private boolean started;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateLoading, defStyleAttr, 0);
        loadingColor = a.getColor(R.styleable.RotateLoading_loading_color, Color.WHITE);
        // Defaults are a 6dp stroke and a 2dp shadow offset, scaled by the screen density.
        loadingWidth = a.getDimension(R.styleable.RotateLoading_loading_width, 6 * dp);
        shadowPosition = a.getDimension(R.styleable.RotateLoading_shadow_position, 2 * dp);
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        // Round caps make the ends of each 90-degree arc rounded.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(loadingWidth);
    }

    public void start() {
        started = true;
        // A redraw is needed to start the loop, because frames are only asked for from onDraw.
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    public boolean isStart() {
        return started;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The inset leaves room for the stroke and the shadow offset: with the defaults it is 8dp,
        // so the shifted shadow still stays inside the view.
        float inset = loadingWidth + shadowPosition;
        arcBounds.set(inset, inset, w - inset, h - inset);
        shadowBounds.set(arcBounds);
        shadowBounds.offset(shadowPosition, shadowPosition);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        // A black with alpha 40 of 255. The shadow is drawn first so the colored arcs cover it
        // where they overlap.
        paint.setColor(Color.argb(40, 0, 0, 0));
        canvas.drawArc(shadowBounds, topDegree, 90, false, paint);
        canvas.drawArc(shadowBounds, bottomDegree, 90, false, paint);
        paint.setColor(loadingColor);
        canvas.drawArc(arcBounds, topDegree, 90, false, paint);
        canvas.drawArc(arcBounds, bottomDegree, 90, false, paint);
        // The modulo keeps both angles in 0..359, for example 350 + 10 gives 0.
        topDegree = (topDegree + FRAME_DEGREES) % 360;
        bottomDegree = (bottomDegree + FRAME_DEGREES) % 360;
        // Asks for the next frame at the display's pace; the loop only runs while started is true.
        postInvalidateOnAnimation();
    }
}
