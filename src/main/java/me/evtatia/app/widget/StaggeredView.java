/*
 * Lays out keyword tags left to right in wrapped rows, scrolls them vertically by drag and reports
 * a tap as the index of the tag hit. Tags come in through addAll or addView. onMeasure measures
 * them and saves a row table from makeRow that maps each row index to its tag count. onLayout then
 * places the tags row by row from that table. Every touch is intercepted and sent through onTouch
 * to a gesture detector, which scrolls within getScrollRange and hit tests taps.
 */
package me.evtatia.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calmetro.evtatia.R;

import java.util.List;

import me.evtatia.app.ui.widget.RoundStrockTextView;

public class StaggeredView extends FrameLayout implements View.OnTouchListener{

    private GestureDetectorCompat mGestureDetector;
    /**
     * Maps row index to the number of tags in that row; rebuilt on every measure and null until
     * the first one.
     */
    private SparseIntArray mTable;
    private int mHorizontalSpace;
    private int mVerticalSpace;
    /**
     * System touch slop in pixels, which a drag must exceed before it scrolls.
     */
    private int mTouchSlop;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Handles only scroll and single tap; all other gestures keep the default behaviour.
     */
    private GestureDetector.SimpleOnGestureListener mGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    boolean isHandler = false;
                    // The slop is measured on the whole drag from the down event; past it, each
                    // move scrolls by its own distance.
                    if (getScrollRange() > 0 && Math.abs(e2.getY() - e1.getY()) > mTouchSlop) {
                        isHandler = true;
                        // scrollBy goes through the scrollTo override below, so the offset is
                        // capped at the scroll range.
                        scrollBy(0, (int) distanceY);
                    }
                    return isHandler;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (mOnItemClickListener != null) {
                        Rect rect = new Rect();
                        View view;
                        int count = getChildCount();
                        for (int position = 0; position < count; position ++) {
                            view = getChildAt(position);
                            view.getHitRect(rect);
                            // Hit test in this view's content coordinates: the tags' layout
                            // rects, and the tap moved by the scroll.
                            if (rect.contains((int)e.getX() + getScrollX(), (int)e.getY() + getScrollY())) {
                                mOnItemClickListener.onItemClickListener(StaggeredView.this, position);
                                break;
                            }
                        }
                        // Consumes the tap whenever a listener is set, even if it hit no tag.
                        return true;
                    }
                    return super.onSingleTapUp(e);
                }
            };

    public StaggeredView (Context context, AttributeSet attrs) {
        super(context, attrs);
        // Made in code there is no attribute set, and so no spacing to read.
        TypedArray typedArray = attrs == null ? null : context.getResources().obtainAttributes(attrs,
                new int[]{android.R.attr.horizontalSpacing, android.R.attr.verticalSpacing});
        if (null != typedArray) {
            // Indices 0 and 1 follow the order of the attribute array above. A missing attribute
            // gives 0, and dimensions are truncated to whole pixels.
            mHorizontalSpace = (int)typedArray.getDimension(0, 0);
            mVerticalSpace = (int)typedArray.getDimension(1, 0);
            typedArray.recycle();
        }
        mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        mTouchSlop = viewConfiguration.getScaledTouchSlop();
        // The view listens to its own touches. With onInterceptTouchEvent always true, child tags
        // never take a touch, so this listener sees the whole gesture.
        setOnTouchListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public StaggeredView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Made in code there is no attribute set, and so no spacing to read.
        TypedArray typedArray = attrs == null ? null : context.getResources().obtainAttributes(attrs,
                new int[]{android.R.attr.horizontalSpacing, android.R.attr.verticalSpacing});
        if (null != typedArray) {
            // Reads the spacing exactly as the two-argument constructor does.
            mHorizontalSpace = (int)typedArray.getDimension(0, 0);
            mVerticalSpace = (int)typedArray.getDimension(1, 0);
            typedArray.recycle();
        }
        mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        mTouchSlop = viewConfiguration.getScaledTouchSlop();
        setOnTouchListener(this);
    }

    public StaggeredView (Context context) {
        this(context, null);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void scrollTo (int x, int y) {
        // Every scroll, by drag or by code, is clamped here.
        super.scrollTo(x, clampY(y, getScrollRange()));
    }

    /**
     * A positive y is capped at the range, so with a range of 108 a request for 150 scrolls to
     * 108. A y of 0 or less is passed through as is.
     */
    private static int clampY (int y, int yRange) {
        return y > 0 ? Math.min(y, yRange) : y;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The table depends on measured child widths, so it is built only after super has measured
        // the children.
        mTable = makeRow();
    }

    public int getScrollRange() {
        // How far the rows laid out in onLayout reach below the view: the last tag's bottom is the
        // lowest.
        final int contentBottom = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getBottom();
        // For example, a last tag bottom of 400, bottom padding of 8 and height of 300 give 108.
        // Content that fits gives 0, which turns drag scrolling off.
        return Math.max(contentBottom + getPaddingBottom() - getMeasuredHeight(), 0);
    }

    public void addAll(List list) {
        // Removing in layout skips a layout request here; the addView calls that follow request
        // one.
        if (getChildCount() > 0) {
            removeAllViewsInLayout();
        }
        final int count = list == null ? 0 : list.size();
        for (int position = 0; position < count; position++) {
            // Each element is cast to String, so the list must hold only strings; a null list just
            // clears the tags.
            addView((String) list.get(position));
        }
    }

    public void addView(String keyword) {
        final RoundStrockTextView keywordView = (RoundStrockTextView)
                LayoutInflater.from(getContext()).inflate(R.layout.item_search_key, null, false);
        keywordView.setText(keyword);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        keywordView.setPadding(padding, 0, padding, 0);
        keywordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28,
                getResources().getDisplayMetrics());
        // Every tag gets the same 28dp height, which onLayout relies on when it takes the row
        // height from the first tag.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        addView(keywordView, layoutParams);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Nothing is placed before the first measure, or when there are no tags.
        if (null != mTable && mTable.size() > 0) {
            // The row count comes from this fresh table, while each row's tag count comes from
            // mTable saved in onMeasure; both are built from the same measured widths.
            final SparseIntArray table = makeRow();
            final int height = getChildAt(0).getMeasuredHeight();
            int size = table.size();
            int pos = 0;
            for (int row = 0; row < size; row++) {
                int x = getPaddingLeft();
                // Each row starts one vertical space below the previous one. With 56-pixel tags
                // and 10-pixel spacing, row 0 sits at y 10 and row 1 at y 76. Top padding is not
                // added.
                int y = height * row + mVerticalSpace * (row + 1);
                int limit = mTable.get(row);
                limit += pos;
                for (int i = pos; i < limit; i++) {
                    View childView = getChildAt(i);
                    int w = childView.getMeasuredWidth();
                    childView.layout(x, y, x + w, y + childView.getMeasuredHeight());
                    // Each tag is followed by one horizontal space, the same amount makeRow
                    // counts.
                    x += (w + mHorizontalSpace);
                }
                pos = limit;
            }
        }
    }

    /**
     * Walks the tags in order, adding each width plus one horizontal space to the current row
     * until the row would pass the width inside the padding. Take an inner width of 300 and
     * spacing of 10, with tags 100, 150, 80 and 320 wide that count as 110, 160, 90 and 330. The
     * first two fill row 0 at 270. Adding 90 would reach 360, so row 1 starts with the third. 330
     * fits no row, so the fourth gets row 2 alone, giving {0:2, 1:1, 2:1}.
     */
    private SparseIntArray makeRow() {
        final int count = getChildCount();
        final int usedWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int length = 0;
        int flag = 0;
        int itemCount = 0;
        final SparseIntArray rows = new SparseIntArray();
        for (int i = 0; i < count; i++) {
            int w = getChildAt(i).getMeasuredWidth() + mHorizontalSpace;
            if (w > usedWidth) {
                /**
                 * item的宽度已经大于可显示的宽度了，单独放一行
                 */
                if (itemCount > 0) {
                    rows.put(flag, itemCount);
                    flag++;
                }
                rows.put(flag, 1);
                // Resetting length and count makes the next tag start a fresh row after the
                // oversized one.
                length = 0;
                itemCount = 0;
                flag++;
            } else if ((length + w) > usedWidth){
                /**
                 * 添加item的宽度已经大于可显示的宽度的，折给他一行
                 */
                rows.put(flag, itemCount);
                flag++;
                length = w;
                itemCount = 1;
                // When the last tag opens a new row, the row must be closed here, since no later
                // tag will close it.
                if (i == count - 1) {
                    rows.put(flag, itemCount);
                }
            } else {
                length += w;
                itemCount++;
                /**
                 * 当前的item已经是最后一个item了,累计行的长度
                 */
                if (i == count - 1) {
                    rows.put(flag, itemCount);
                }
            }
        }
        return rows;
    }

    public interface OnItemClickListener {
        void onItemClickListener(ViewGroup parent, int position);
    }

}
