/*
 * Implements pull-to-refresh by scrolling this layout itself: a negative scrollY pulls a header,
 * placed one header height above the top, into view, while a positive scrollY up to getScrollRange
 * moves the content up, for example to hide a sub-content section. onInterceptTouchEvent claims a
 * vertical drag only when the child cannot scroll up and no refresh is running. onTouchEvent then
 * moves the scroll with growing resistance and, on release, flings, snaps to the header height to
 * start a refresh, or springs back to 0. OverScroller animations advance in computeScroll, and
 * scrollBy and animation steps all pass through the clamp in scrollTo. A refresh runs as posted
 * RefreshRunnables: REFRESH notifies the header and listener, FINISH (posted by finish) springs
 * back, and AUTO performs the pull without touch.
 */
package me.evtatia.app.widget.refresh;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.calmetro.evtatia.R;

import me.evtatia.app.utils.ScrollUpCompat;
import me.evtatia.app.widget.ISpringInterface;

public class SpringRefreshLayout extends FrameLayout {
    static final float   MAX_SCROLL_FACTOR       = 0.5f;
    static final int     ANIMATED_SCROLL_GAP     = 250;
    /**
     * Public state values; REFRESH marks the snap to header height before the listener runs,
     * FREFRESHING the refresh in progress, and FINISH is set by finishInner; isRefreshing treats
     * REFRESH and FREFRESHING alike.
     */
    public static int    STATE_IDEL              = 10001;
    public static int    STATE_FREFRESHING       = 10002;
    public static int    STATE_FINISH            = 10003;
    public static int    STATE_REFRESH           = 1004;
    private static final int     INVALID_POINTER = -1;
    private VelocityTracker            mVelocityTracker;
    private int                        mMinimumVelocity;
    private int                        mMaximumVelocity;
    private View                       mTarget;                        //Content
    private View                       mSubContent;                    //lv,rv,sv or listview in indeedscroller.
    private BaseSpringRefreshHeader    mRefreshHeader;                 //刷新头
    /**
     * Optional view found by id; if it implements ISpringInterface or is a View, canChildScroll
     * asks it, ahead of a plain ViewGroup content, whether scrolling up is possible.
     */
    private Object                     mChildScroller;
    /**
     * Read from the header's measured height in onMeasure; while it is 0 there is no pull
     * resistance, no percent update and no release-to-refresh snap.
     */
    private int                        mRefreshHeaderHeight     = 0;
    private boolean                    isRefreshHeaderEnable    = true;
    private int                        mTouchSlop               = 0;
    private int                        mLastMotionY;
    /**
     * Base divisor for pull resistance: beyond the touch slop a pull moves the layout at most a
     * third of the finger distance, and less once past one header height.
     */
    private float                      mFiction                 = 3.f;
    private int                        mActivePointerId         = INVALID_POINTER;
    private boolean                    mIsBeingDragged          = false;
    private int                        mCurrentState            = STATE_IDEL;
    private OverScroller               mScroller;
    /**
     * Time of the last smoothScrollBy, used to choose between animating and jumping.
     */
    private long                       mLastScroll;
    /**
     * Each runnable is removed before it is posted again, so a repeated request restarts the
     * pending delay instead of queuing a second run.
     */
    private final RefreshRunnable      mAutoRefreshRunnable     = new RefreshRunnable(Action.AUTO);

    private final RefreshRunnable mRefreshRunnable = new RefreshRunnable(Action.REFRESH);

    private final RefreshRunnable mFinishRunnable = new RefreshRunnable(Action.FINISH);
    private OnRefreshListener     mRefreshListener;

    public SpringRefreshLayout(Context context) {
        this(context, null);
    }

    public SpringRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Touch slop and fling thresholds come from the density-scaled platform configuration; the
     * layout itself draws nothing.
     */
    public SpringRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new OverScroller(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        setWillNotDraw(true);
    }

    /**
     * Children are measured first, so the header height is known only after the header exists and
     * has been measured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        if (mRefreshHeader != null) {
            mRefreshHeaderHeight = mRefreshHeader.getMeasuredHeight();
        }
        if (mTarget == null) {
            return;
        }
        if (mSubContent != null) {
            // Example: a spec height of 800 and a sub-content of 200 give 1000; the extra 200
            // matches the positive range from getScrollRange, so the sub-content can scroll off
            // the top.
            int height = MeasureSpec.getSize(heightMeasureSpec) + mSubContent.getMeasuredHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
            mTarget.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ensureTarget();
        // FrameLayout places the header at the top; shifting it up by its height hides it above
        // the edge, so only a negative scrollY reveals it. The shift is reapplied after each super
        // layout repositions children.
        if (mRefreshHeader != null) {
            mRefreshHeader.offsetTopAndBottom(-mRefreshHeaderHeight);
        }
    }

    /**
     * Resolves children by id lazily and repeats lookups that found nothing on each call; a header
     * is kept only if it extends BaseSpringRefreshHeader. Throws when the layout has no children.
     */
    private void ensureTarget() {
        if (getChildCount() == 0) {
            throw new IllegalArgumentException("the SpringRefreshLayout must hold one child");
        }
        if (mTarget == null) {
            mTarget = findViewById(R.id.spring_refresh_content);
        }
        if (mRefreshHeader == null) {
            View header = findViewById(R.id.spring_refresh_header);
            if (header instanceof BaseSpringRefreshHeader) {
                mRefreshHeader = (BaseSpringRefreshHeader) header;
            }
        }
        if (mSubContent == null) {
            mSubContent = findViewById(R.id.spring_refresh_sub_content);
        }
        if (mChildScroller == null) {
            mChildScroller = findViewById(R.id.spring_refresh_child_scroller);
        }
    }

    public void setRefreshListener(OnRefreshListener onRefreshListener) {
        mRefreshListener = onRefreshListener;
    }

    public boolean isRefreshHeaderEnable() {
        return isRefreshHeaderEnable;
    }

    public void setRefreshHeaderEnable(boolean isRefreshHeaderEnable) {
        this.isRefreshHeaderEnable = isRefreshHeaderEnable;
        // Disabling the header during a refresh schedules a finish, which springs the layout back
        // to 0.
        if (!this.isRefreshHeaderEnable && isRefreshing()) {
            finish();
        }
    }

    public boolean isRefreshing() {
        return mCurrentState == STATE_FREFRESHING || mCurrentState == STATE_REFRESH;
    }

    /**
     * auto scroller to refresh  and notify refreshing listener
     */
    public void autoRefresh() {
        // Removing first means repeated calls restart the delay rather than stacking auto
        // refreshes.
        removeCallbacks(mAutoRefreshRunnable);
        postDelayed(mAutoRefreshRunnable, ANIMATED_SCROLL_GAP);
    }

    /**
     * after ${ANIMATED_SCROLL_GAP} ms executed
     */
    public void finish() {
        removeCallbacks(mFinishRunnable);
        postDelayed(mFinishRunnable, ANIMATED_SCROLL_GAP);
    }

    /**
     * Ignored when nothing is in progress; otherwise marks FINISH and cancels a pending auto
     * refresh. springback can then act, because isRefreshing is false for FINISH.
     */
    private void finishInner() {
        if (mCurrentState == STATE_IDEL || mCurrentState == STATE_FINISH) {
            return;
        }
        mCurrentState = STATE_FINISH;
        removeCallbacks(mAutoRefreshRunnable);
        springback();
    }
    /**
     * Normally reached through the REFRESH runnable once the header is fully shown; a direct call
     * enters the refreshing state without scrolling.
     */
    public void onRefresh() {
        mCurrentState = STATE_FREFRESHING;
        if (mRefreshHeader != null) {
            mRefreshHeader.onRefreshing();
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    /**
     * Checks, in order: content implementing ISpringInterface, child scroller implementing it,
     * child scroller as a View, content as a ViewGroup. A plain View content with no scroller, or
     * no content and no scroller, yields true, so the layout never intercepts a drag.
     */
    private boolean canChildScroll() {
        return mTarget instanceof ISpringInterface ? ((ISpringInterface) mTarget)
                .canChildScrollUp() : mChildScroller instanceof ISpringInterface ? ((ISpringInterface) mChildScroller)
                .canChildScrollUp() : mChildScroller instanceof View ? ScrollUpCompat.canChildScrollUp((View) mChildScroller)
                : mTarget instanceof ViewGroup ? ScrollUpCompat.canChildScrollUp(mTarget)
                : true;
    }

    /**
     * When the tracked pointer lifts, tracking moves to the other of the first two pointers, and
     * mLastMotionY is reset to its position so the next move does not jump.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionY = (int) ev.getY(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * A child asking for exclusive touch ends this layout's drag tracking, so its velocity tracker
     * is released.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept) {
            recycleVelocityTracker();
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        // Returning true takes the gesture from the child, which happens only while the child is
        // at its top and no refresh is running.
        if (canChildScroll() || isRefreshing()) {
            return false;
        }
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = (int) ev.getY();
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                initOrResetVelocityTracker();
                mVelocityTracker.addMovement(ev);
                // A DOWN while an animation is still running starts a drag at once, catching the
                // moving layout.
                mIsBeingDragged = mScroller.isFinished() ? false : true;
                break;
            case MotionEvent.ACTION_MOVE:
                final int activePointerId = mActivePointerId;
                if (activePointerId == INVALID_POINTER) {
                    break;
                }
                final int pointerIndex = ev.findPointerIndex(activePointerId);

                if (pointerIndex == -1) {
                    break;
                }

                final int y = (int) ev.getY(pointerIndex);
                int yDiff = y - mLastMotionY;

                if (Math.abs(yDiff) > mTouchSlop) {
                    // A push upward, which raises scrollY, is left to the child when the content
                    // is already at its full positive range.
                    if (yDiff < 0 && getScrollRange() <= getScrollY()) {
                        if (mVelocityTracker != null) { mVelocityTracker.clear(); }
                        return intercept;
                    }
                    initVelocityTrackerIfNotExists();
                    mVelocityTracker.addMovement(ev);
                    mIsBeingDragged = true;
                    mLastMotionY = y;
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        // Keeps ancestors from taking the gesture once this layout has claimed it.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                recycleVelocityTracker();
                // A tap or cancelled gesture that never became a drag still returns a partly
                // pulled layout to 0.
                springback();
                break;
        }
        return mIsBeingDragged;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int velocityY;
        // Handles events only after interception set mIsBeingDragged and while no refresh runs;
        // all other events go to FrameLayout.
        if (mIsBeingDragged && !isRefreshing()) {
            initVelocityTrackerIfNotExists();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mIsBeingDragged = !mScroller.isFinished();
                    if (mIsBeingDragged) {
                        final ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                    mLastMotionY = (int) ev.getY();
                    mActivePointerId = ev.getPointerId(0);
                    break;
                case MotionEvent.ACTION_MOVE:

                    final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                    if (activePointerIndex == -1) {
                        break;
                    }
                    final int y = (int) ev.getY(activePointerIndex);
                    // deltaY is positive when the finger moves up, raising scrollY; a downward
                    // pull gives a negative deltaY and reveals the header. The first move past the
                    // slop drops the slop distance so the layout does not jump by it.
                    int deltaY = mLastMotionY - y;
                    if (!mIsBeingDragged && Math.abs(deltaY) > mTouchSlop) {
                        mIsBeingDragged = true;
                        if (deltaY > 0) {
                            deltaY -= mTouchSlop;
                        }
                        else {
                            deltaY += mTouchSlop;
                        }
                    }
                    if (mIsBeingDragged) {
                        // Same rule as in interception: a push upward at full range gives the
                        // gesture back.
                        if (deltaY > 0 && getScrollRange() <= getScrollY()) {
                            if (mVelocityTracker != null) { mVelocityTracker.clear(); }
                            return false;
                        }
                        mLastMotionY = y;
                        int currentY = getScrollY() + deltaY;
                        // friction and header percent need a measured header
                        if (currentY < -mTouchSlop && mRefreshHeader != null && mRefreshHeaderHeight != 0) {
                            // alpha counts whole header heights by integer division; the divisor
                            // is 3 up to one header height and grows by 1.5 for each further
                            // height. Example: header 100, scrollY -250, deltaY -10 gives alpha 2,
                            // divisor 4.5 and a step of -2.
                            float alpha = Math.abs(currentY + deltaY) / mRefreshHeaderHeight;
                            deltaY = (int) (deltaY / Math.max(mFiction, mFiction * (alpha - 1) / 2.0f + mFiction));
                            // The percent is also an integer quotient capped at 1, so the header
                            // receives 0 until the pull reaches its height and 1 from there on.
                            mRefreshHeader.setPercent(Math.min(Math.abs(currentY + deltaY) / mRefreshHeaderHeight, 1), true);
                        }
                        scrollBy(0, deltaY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mIsBeingDragged) {
                        mActivePointerId = INVALID_POINTER;
                        final VelocityTracker velocityTracker = mVelocityTracker;
                        // Velocity is in pixels per second, capped at the platform maximum.
                        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                        velocityY = (int) velocityTracker.getYVelocity(mActivePointerId);

                        // A fast release with no header showing flings within the positive range;
                        // the sign is flipped because an upward finger, with negative velocity,
                        // must raise scrollY.
                        if ((Math.abs(velocityY) > mMinimumVelocity) && getScrollY() >= 0) {
                            fling(-velocityY);
                        }
                        else {
                            int currentY = getScrollY();
                            // Released beyond the header height: the surplus is animated away so
                            // the header sits fully shown, the state becomes REFRESH, and the
                            // listener is notified 250 ms later. The duration is 10 ms per pixel,
                            // capped at 250; for example, 12 px over takes 120 ms.
                            if (isRefreshHeaderEnable && mRefreshHeaderHeight != 0 && currentY < 0 && Math.abs(currentY) >= mRefreshHeaderHeight) {
                                int error = Math.abs(currentY) - mRefreshHeaderHeight;
                                if (error != 0) {
                                    mCurrentState = STATE_REFRESH;
                                    mScroller.startScroll(0, currentY, 0, error, Math.min(ANIMATED_SCROLL_GAP / 25 * error, ANIMATED_SCROLL_GAP));
                                    ViewCompat.postInvalidateOnAnimation(this);
                                    removeCallbacks(mRefreshRunnable);
                                    postDelayed(mRefreshRunnable, ANIMATED_SCROLL_GAP);
                                }
                            }
                            else {
                                // Released short of the header height, or with the header
                                // disabled, the layout returns to 0.
                                springback();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (mIsBeingDragged && getChildCount() > 0) {
                        springback();
                        mActivePointerId = INVALID_POINTER;
                    }
                    break;
            }
            if (mVelocityTracker != null) {
                mVelocityTracker.addMovement(ev);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Flings between 0 and Integer.MAX_VALUE; the real upper bound comes from the clamp in
     * scrollTo.
     */
    private void fling(int velocityY) {
        if (getChildCount() > 0) {
            mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Acts only while the header is at least partly shown and no refresh holds it; springBack with
     * the range 0 to |scrollY| sends a negative position back to 0.
     */
    void springback() {
        if (getScrollY() < 0 && !isRefreshing()) {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mScroller.springBack(0, getScrollY(), 0, 0, 0, Math.abs(getScrollY()));
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * With sub-content, the range is its height; otherwise other content may scroll by how far its
     * bottom reaches below this layout. AbsListView, RecyclerView and ISpringInterface content
     * give 0.
     */
    public int getScrollRange() {
        ensureTarget();
        int range = 0;
        if (mSubContent != null) {
            range = Math.max(mSubContent.getHeight(), 0);
        }
        else if (mTarget != null && (!(mTarget instanceof AbsListView)) && !(mTarget instanceof RecyclerView) && !(mTarget instanceof ISpringInterface)) {
            range = mTarget.getBottom() - getHeight();
        }
        return range;
    }

    /**
     * Advances the running OverScroller by one frame and requests the next frame until it
     * finishes.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            final int y = getScrollY();
            final int currentY = mScroller.getCurrY();
            if (y != currentY) {
                scrollTo(0, currentY);
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Animates when more than 250 ms have passed since the previous call; otherwise it aborts any
     * running animation and jumps by dy.
     */
    void smoothScrollBy(int dy) {
        if (getChildCount() == 0) {
            return;
        }
        long duration = AnimationUtils.currentAnimationTimeMillis() - mLastScroll;
        if (duration > ANIMATED_SCROLL_GAP) {
            mScroller.startScroll(0, getScrollY(), 0, dy);
            ViewCompat.postInvalidateOnAnimation(this);
        }
        else {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            scrollBy(0, dy);
        }
        mLastScroll = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * Positive values are clamped to the scroll range and negative ones are effectively unbounded;
     * for example, a range of 200 turns 350 into 200 and leaves -500 unchanged.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, clampY(y, getScrollRange(), 0 - Integer.MAX_VALUE));
    }

    private int clampY(int y, int scrollRange, int minValue) {
        return y > 0 ? Math.min(y, scrollRange) : Math.max(y, minValue);
    }

    enum Action {
        AUTO(0xFF00FF00), REFRESH(0xFFFF0000), FINISH(0xFFFFFF00);
        int task;

        Action(int task) {
            this.task = task;
        }
    }

    /**
     * Runs one step of the refresh cycle on the UI thread, chosen by its action.
     */
    private class RefreshRunnable implements Runnable {

        Action action;

        RefreshRunnable(Action action) {
            this.action = action;
        }

        @Override
        public void run() {
            if (action == Action.AUTO) {
                // Auto refresh retries every 250 ms until the content is laid out. It then
                // animates from 0 to minus the header height over 500 ms and posts REFRESH for
                // when that animation ends.
                if (isRefreshHeaderEnable && !isRefreshing()) {
                    ensureTarget();
                    if (mTarget != null && ViewCompat.isLaidOut(mTarget)) {
                        mScroller.startScroll(0, 0, 0, -mRefreshHeaderHeight, ANIMATED_SCROLL_GAP * 2);

                        ViewCompat.postInvalidateOnAnimation(SpringRefreshLayout.this);

                        removeCallbacks(mRefreshRunnable);
                        postDelayed(mRefreshRunnable, ANIMATED_SCROLL_GAP * 2);
                    }
                    else {
                        postDelayed(this, ANIMATED_SCROLL_GAP);
                    }
                }
            }
            else if (action == Action.REFRESH) {
                onRefresh();
            }
            else {
                finishInner();
            }
        }
    }
}
