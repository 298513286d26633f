/*
 * Extends ScrollView so a picture header at the top can be stretched by pulling down and springs
 * back to its resting height on release. Touches pass through dispatchTouchEvent in a fixed order.
 * The gesture detector watches every event for a long press or tap on the head, and a long press
 * then swallows the rest of the gesture until up or cancel. After that, handleZoom may take the
 * event, and only otherwise does normal scrolling see it. zoomHeight is the zoom view's resting
 * height, read once from its laid-out height; all stretching and animation set the zoom view's
 * layout height relative to it.
 */
package me.evtatia.app.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calmetro.evtatia.R;

import me.evtatia.app.widget.ISpringInterface;

/**
 * A ScrollView with a picture head: pulled down at the top, the zoom view (behind the head) grows
 * with the finger and springs back on release; a pull past a third of its height reports
 * ScalingListener.onScaling (the screen reloads). A long press on the head shows the picture
 * whole (startZoom / stopZoom through LongClickFinishListener), a tap is reported with its place.
 * Attributes scrollHeadView, scrollZoomView, scrollContentView name the three layouts; without
 * them the first child's first child is the zoom view.
 */
public class PullToZoomScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public interface LongClickFinishListener {
        void onLongPress();

        void onTap(float x, float y);

        void onLongPressFinish();

        void onLongPressCancel();
    }

    public static class ScalingListener {
        /** The head was pulled far enough. */
        public void onScaling() {
        }
    }

    private View headView;
    private View zoomView;
    private View contentView;
    private int zoomHeight;
    /**
     * -1 means no gesture is in progress; a move arriving without a down takes its own Y as the
     * start.
     */
    private float downY = -1;
    private boolean zooming;
    private boolean longPressed;
    /**
     * When false, the scroll view never steals touches from its children.
     */
    private boolean interceptTouchEvent = true;
    private boolean immersive;
    /**
     * Optional. When set, it tells whether the inner child can still scroll up, which must be
     * false before a pull turns into a zoom.
     */
    private ISpringInterface springInterface;
    private ScrollViewListener scrollViewListener;
    private LongClickFinishListener longClickFinishListener;
    private ScalingListener scalingListener;
    private ValueAnimator animator;
    private final GestureDetector gestureDetector;

    public PullToZoomScrollView(Context context) {
        this(context, null);
    }

    public PullToZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToZoomScrollView);
        int headRes = a.getResourceId(R.styleable.PullToZoomScrollView_scrollHeadView, 0);
        int zoomRes = a.getResourceId(R.styleable.PullToZoomScrollView_scrollZoomView, 0);
        int contentRes = a.getResourceId(R.styleable.PullToZoomScrollView_scrollContentView, 0);
        a.recycle();
        // Only when at least one of the three layouts is named is a vertical root built: a frame
        // with the zoom view and the head view above it, followed by the content.
        if (headRes != 0 || zoomRes != 0 || contentRes != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            FrameLayout head = new FrameLayout(context);
            // Added before the head, so the FrameLayout draws the head on top of the zoom picture.
            if (zoomRes != 0) {
                zoomView = inflater.inflate(zoomRes, head, false);
                head.addView(zoomView);
            }
            if (headRes != 0) {
                headView = inflater.inflate(headRes, head, false);
                head.addView(headView);
            }
            root.addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (contentRes != 0) {
                contentView = inflater.inflate(contentRes, root, false);
                root.addView(contentView);
            }
            addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // A long press counts only over the head. longPressed then makes
                // dispatchTouchEvent swallow events until the finger lifts.
                if (longClickFinishListener != null && isOnHead(e)) {
                    longPressed = true;
                    longClickFinishListener.onLongPress();
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (longClickFinishListener != null && isOnHead(e)) {
                    longClickFinishListener.onTap(e.getX(), e.getY());
                }
                // Returning false leaves the tap to the rest of dispatching.
                return false;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after XML children are attached, and only when the constructor built no zoom view.
        if (zoomView == null && getChildCount() > 0 && getChildAt(0) instanceof ViewGroup
                && ((ViewGroup) getChildAt(0)).getChildCount() > 0) {
            zoomView = ((ViewGroup) getChildAt(0)).getChildAt(0);
        }
    }

    private boolean isOnHead(MotionEvent e) {
        View head = zoomView != null ? zoomView : headView;
        // The touch Y is converted to content coordinates by adding the scroll. After scrolling
        // 300 px, a touch at y 100 is at 400 and lies on the head only if the head's bottom is
        // below 400.
        return head != null && e.getY() + getScrollY() < head.getBottom();
    }

    public View getZoomView() {
        return zoomView;
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    public void setLongClickFinishListener(LongClickFinishListener listener) {
        longClickFinishListener = listener;
    }

    public void setScalingListener(ScalingListener listener) {
        scalingListener = listener;
    }

    public void setSpringInterface(ISpringInterface springInterface) {
        this.springInterface = springInterface;
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    public void setHeadVisible(boolean visible) {
        if (headView != null) {
            headView.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Immersive: the head reaches under the status bar, so it gets the status bar's height as top
     * padding.
     */
    public void setImmersive(boolean immersive) {
        // Repeating the same value, or having no head, changes no padding, so the status bar
        // height is never added twice; the flag is still stored.
        if (this.immersive == immersive || headView == null) {
            this.immersive = immersive;
            return;
        }
        this.immersive = immersive;
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        // The padding changes by the status bar height either way, so any top padding from the
        // layout is kept.
        headView.setPadding(headView.getPaddingLeft(), headView.getPaddingTop() + (immersive ? statusBar : -statusBar),
                headView.getPaddingRight(), headView.getPaddingBottom());
    }

    /** Shows the zoom picture over the whole view. */
    public void startZoom() {
        ensureZoomHeight();
        if (zoomView != null && zoomHeight > 0) {
            // Grows to the view's own height, or stays at the resting height when that is already
            // taller.
            animateZoomTo(Math.max(getHeight(), zoomHeight));
        }
    }

    /** Back to the normal head height. */
    public void stopZoom() {
        ensureZoomHeight();
        if (zoomView != null && zoomHeight > 0) {
            animateZoomTo(zoomHeight);
        }
    }

    private void ensureZoomHeight() {
        if (zoomHeight <= 0 && zoomView != null) {
            // Read lazily because the height is 0 before layout. Once positive it is kept, so
            // later stretches never change the resting height.
            zoomHeight = zoomView.getHeight();
        }
    }

    private void setZoom(int height) {
        ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
        lp.height = height;
        zoomView.setLayoutParams(lp);
    }

    private void animateZoomTo(int target) {
        // The running animation is cancelled so two animators never set the height at once; the
        // new one starts from the current height.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(zoomView.getHeight(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame sets the layout height, which triggers a new layout.
                setZoom((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both must agree, so the flag can only turn interception off.
        return interceptTouchEvent && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // Up reports a finish and cancel reports a cancel. longPressed is only set when the
        // listener is present, so the listener is non-null here.
        if (longPressed && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            longPressed = false;
            if (action == MotionEvent.ACTION_UP) {
                longClickFinishListener.onLongPressFinish();
            } else {
                longClickFinishListener.onLongPressCancel();
            }
            return true;
        }
        // Moves during a long press are consumed, so the view neither scrolls nor zooms.
        if (longPressed) {
            return true;
        }
        if (zoomView != null && handleZoom(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Pulling down at the top grows the zoom view by half the pulled distance.
     */
    private boolean handleZoom(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                zooming = false;
                ensureZoomHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    downY = ev.getY();
                }
                float dy = ev.getY() - downY;
                boolean childAtTop = springInterface == null || !springInterface.canChildScrollUp();
                // A zoom starts only when the view is scrolled to the very top, the inner child is
                // at its top, the finger is below its start and the resting height is known. The
                // stretch is half the pull: resting 600 and pulled 200 px gives 700.
                if (getScrollY() == 0 && childAtTop && dy > 0 && zoomHeight > 0) {
                    zooming = true;
                    setZoom(zoomHeight + (int) (dy / 2));
                    return true;
                }
                // A pull reversed above the start point snaps back to the resting height, and
                // scrolling handles the event.
                if (zooming) {
                    zooming = false;
                    setZoom(zoomHeight);
                }
                // While the view or child can still scroll, the start point follows the finger. A
                // zoom that begins after reaching the top is therefore measured from there, not
                // from the original down.
                if (getScrollY() != 0 || !childAtTop) {
                    downY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (zooming) {
                    zooming = false;
                    // "Far" means stretched by more than a third of the resting height. With 600,
                    // the height must exceed 800, which is a pull beyond 400 px.
                    boolean far = zoomView.getLayoutParams().height - zoomHeight > zoomHeight / 3;
                    animateZoomTo(zoomHeight);
                    // Only a real up reports a reload; a cancel springs back silently.
                    if (far && scalingListener != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        scalingListener.onScaling();
                    }
                    // Consumed, so the scroll view never sees the release of a zoom gesture.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
