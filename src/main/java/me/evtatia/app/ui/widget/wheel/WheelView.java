/*
 * Draws a vertical wheel of adapter rows straight onto its own canvas, without child views. Row
 * views come from the adapter through getRow and are cached by item index; getItemHeight measures
 * one of them, and that height sets both the layout and the scroll steps. Touches go to
 * WheelScroller, which calls back onScrollStart, onScrollBy, onScrollCancel and onScrollEnd.
 * onScrollBy moves scrollingOffset and, through doScroll and setCurrentItem, changes the current
 * item and notifies the changing listeners. onDraw then lays the rows out around the centre band,
 * shifted by scrollingOffset.
 */
package me.evtatia.app.ui.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of rows from a WheelAdapter. The current item is the row under the centre;
 * dragging or flinging moves the rows (WheelScroller), and when the wheel comes to rest it snaps
 * so that one row sits exactly under the centre. Cyclic wheels wrap around.
 */
public class WheelView extends View implements WheelScroller.ScrollListener {
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int[] SHADOWS_COLORS = new int[] {0xEEFFFFFF, 0x00FFFFFF};

    private WheelAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private int itemHeight = 0;
    private boolean isCyclic = false;
    private boolean drawShadows = true;
    /**
     * Pixels the rows are shifted from their rest position, positive downwards; doScroll keeps it
     * within half a row either way, and setCurrentItem, onScrollEnd and setViewAdapter set it back
     * to 0.
     */
    private int scrollingOffset;
    /**
     * Set while a scroll is in progress, so scrolling-finished listeners are told only after a
     * start.
     */
    private boolean isScrollingPerformed;

    private final WheelScroller scroller;
    private final Paint centerPaint = new Paint();
    private final GradientDrawable topShadow;
    private final GradientDrawable bottomShadow;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    /** Row views by item index (-1 holds the blank row), reused between draws. */
    private final SparseArray<View> itemViews = new SparseArray<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The new data may have a different count or row layout, so the cached rows and the
            // row height are dropped and measured again.
            itemViews.clear();
            itemHeight = 0;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new WheelScroller(context, this);
        centerPaint.setColor(0x2A000000);
        centerPaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
    }

    public void setViewAdapter(WheelAdapter adapter) {
        // The old adapter stops reporting to this wheel; its cached rows belong to it and are
        // dropped too.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = adapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        itemViews.clear();
        itemHeight = 0;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getCount();
    }

    /**
     * An index outside the items is wrapped on a cyclic wheel and ignored on any other.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps in both directions: with a count of 12, index -1 gives 11 and index 13 gives
            // 1.
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Listeners run before the redraw, with the offset already cleared.
            scrollingOffset = 0;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    // ---- layout and drawing

    private View getRow(int index) {
        int count = getItemsCount();
        // Key -1 stands for the blank row, used for positions past the ends of a wheel that is not
        // cyclic; on a cyclic wheel every position wraps to an item, e.g. with a count of 10,
        // index -1 gives key 9.
        int key = -1;
        if (count > 0 && isCyclic) {
            key = ((index % count) + count) % count;
        } else if (index >= 0 && index < count) {
            key = index;
        }
        View view = itemViews.get(key);
        // Callers reach this only when items exist, so the adapter is set; the cached view for the
        // key is passed back for reuse.
        View row = key == -1 ? viewAdapter.getDropDownView(view, null) : viewAdapter.getView(key, view, null);
        // Rows are never added to a parent, so they get layout params here for measuring.
        if (row != null && row.getLayoutParams() == null) {
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        itemViews.put(key, row);
        return row;
    }

    private void measureRow(View row, int width) {
        // The width is fixed by the wheel, and the height is left free so each row reports its
        // natural height.
        row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
    }

    int getItemHeight() {
        if (itemHeight != 0) {
            return itemHeight;
        }
        if (getItemsCount() > 0) {
            View row = getRow(currentItem);
            // Before the first layout getWidth() is 0, so the row is measured at the screen width.
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            measureRow(row, width);
            itemHeight = row.getMeasuredHeight();
        }
        // When the row measures 0 high, the height is split evenly over the visible rows; max(…,
        // 1) keeps a count of 0 from dividing by zero.
        return itemHeight != 0 ? itemHeight : getHeight() / Math.max(visibleItems, 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The row height is measured again on every pass, since the width may have changed.
        itemHeight = 0;
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Unless the height is fixed, the wheel asks for exactly visibleItems rows, e.g. 5
            // rows of 40 px is 200 px plus padding, capped by an AT_MOST limit.
            int rows = getItemsCount() > 0 ? getItemHeight() * visibleItems : 0;
            height = Math.max(rows + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count > 0) {
            int rowHeight = getItemHeight();
            // With a height of 200 and rows of 40, the centre row's top is at 80 and half = 200 /
            // 80 + 2 = 4, so nine rows from -4 to 4 are drawn; the two extra rows on each side
            // cover rows sliding in while scrollingOffset is not zero.
            int centerTop = (getHeight() - rowHeight) / 2;
            int half = getHeight() / (2 * rowHeight) + 2;
            for (int i = -half; i <= half; i++) {
                View row = getRow(currentItem + i);
                if (row == null) {
                    continue;
                }
                measureRow(row, getWidth());
                canvas.save();
                canvas.translate(0, centerTop + i * rowHeight + scrollingOffset);
                row.draw(canvas);
                canvas.restore();
            }
            // the band of the row under the centre, between two lines
            canvas.drawLine(0, centerTop, getWidth(), centerTop, centerPaint);
            canvas.drawLine(0, centerTop + rowHeight, getWidth(), centerTop + rowHeight, centerPaint);
        }
        if (drawShadows) {
            int shadowHeight = getHeight() / 3;
            topShadow.setBounds(0, 0, getWidth(), shadowHeight);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }

    // ---- scrolling

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still claims the touch, so the touch does not pass to views
        // behind it.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        // Once the finger moves, the parent may no longer take the gesture over, so an enclosing
        // scroll view cannot steal the drag.
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return scroller.onTouchEvent(event);
    }

    /**
     * Moves the rows by delta pixels (positive: down, towards the earlier items). The row nearest
     * the centre becomes the current item; what is left stays as the offset of the centre row. A
     * wheel that is not cyclic stops at its first and last items.
     */
    private void doScroll(int delta) {
        int rowHeight = getItemHeight();
        int itemCount = getItemsCount();
        if (rowHeight <= 0 || itemCount == 0) {
            return;
        }
        scrollingOffset += delta;
        // Trace with rows of 40 and current item 5: an offset of 50 gives rows = round(1.25) = 1,
        // so item 4 becomes current and 10 px stay as the offset.
        int rows = Math.round((float) scrollingOffset / rowHeight);
        int pos = currentItem - rows;
        boolean stopped = false;
        if (isCyclic) {
            pos = ((pos % itemCount) + itemCount) % itemCount;
        } else if (pos < 0 || pos >= itemCount) {
            // At the ends: with current item 0 and an offset of 30, pos is -1, so pos is held at
            // 0, rows becomes 0 and the offset is clamped to half a row (20 for rows of 40) before
            // the scroller is stopped.
            pos = pos < 0 ? 0 : itemCount - 1;
            rows = currentItem - pos;
            stopped = true;
        }
        int offset = scrollingOffset - rows * rowHeight;
        // setCurrentItem resets scrollingOffset, so the remainder is computed before the call and
        // written back after it.
        setCurrentItem(pos);
        scrollingOffset = stopped ? Math.max(-rowHeight / 2, Math.min(rowHeight / 2, offset)) : offset;
        if (stopped) {
            scroller.stopScroll();
        }
        invalidate();
    }

    @Override
    public void onScrollBy(int distance) {
        doScroll(distance);
    }

    @Override
    public void onScrollStart() {
        isScrollingPerformed = true;
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    @Override
    public void onScrollEnd() {
        // An onScrollEnd without a prior onScrollStart clears the offset but tells no listener.
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        scrollingOffset = 0;
        invalidate();
    }

    /**
     * The finger or the fling has stopped: the rows glide back so that the current item sits
     * exactly under the centre.
     */
    @Override
    public void onScrollCancel() {
        // A leftover of one pixel or less is not handed to the scroller.
        if (Math.abs(scrollingOffset) > 1) {
            scroller.startScroll(scrollingOffset, 0);
        }
    }
}
