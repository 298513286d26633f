// Stand-in for the AndroidSwipeLayout library's SwipeLayout (com.daimajia.swipe; not served by any
// registry). The last child is the surface; the child before it is the bottom view, laid out at the
// right edge. Dragging the surface left reveals the bottom view; on release it settles open or
// closed (past half way, or flung).
package com.daimajia.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum Status { Middle, Open, Close }

    /**
     * The library's SwipeListener also has onStartOpen, onStartClose, onUpdate and onHandRelease;
     * here listeners hear only when the surface comes to rest fully open or fully closed.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private Status reported = Status.Close;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        // attrs reach only FrameLayout, so the library's drag_edge and show_mode attributes are
        // not read: the surface drags only from the right edge, and the bottom view stays fixed
        // there instead of being pulled out with it.
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getSurfaceView() && getBottomView() != null;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(-dragDistance(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return dragDistance();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                report();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean open = xvel < -dragHelper.getMinVelocity()
                        || (xvel <= dragHelper.getMinVelocity() && releasedChild.getLeft() < -dragDistance() / 2);
                dragHelper.settleCapturedViewAt(open ? -dragDistance() : 0, 0);
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
            }
        });
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 2);
    }

    public Status getOpenStatus() {
        View surface = getSurfaceView();
        if (surface == null || surface.getLeft() == 0) return Status.Close;
        return surface.getLeft() == -dragDistance() ? Status.Open : Status.Middle;
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        moveSurfaceTo(-dragDistance(), smooth);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        moveSurfaceTo(0, smooth);
    }

    private void moveSurfaceTo(int left, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) return;
        if (smooth && dragHelper.smoothSlideViewTo(surface, left, surface.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            surface.offsetLeftAndRight(left - surface.getLeft());
            report();
        }
    }

    private int dragDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    private void report() {
        Status status = getOpenStatus();
        if (status == Status.Middle || status == reported) return;
        reported = status;
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            if (status == Status.Open) listener.onOpen(this);
            else listener.onClose(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View surface = getSurfaceView();
        int offset = surface == null ? 0 : surface.getLeft();
        super.onLayout(changed, l, t, r, b);
        View bottom = getBottomView();
        if (bottom != null) {
            int right = r - l - getPaddingRight();
            bottom.layout(right - bottom.getMeasuredWidth(), bottom.getTop(), right, bottom.getBottom());
        }
        if (surface != null && offset != 0) {
            surface.offsetLeftAndRight(Math.max(-dragDistance(), offset) - surface.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }
}
