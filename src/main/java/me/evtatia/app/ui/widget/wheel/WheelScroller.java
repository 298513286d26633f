/*
 * Turns touch input into scroll distances for a wheel and reports them to a ScrollListener. Drags
 * are reported directly from onTouchEvent. Flings and startScroll run a Scroller, and a Handler
 * polls it and reposts itself until the animation ends. The shared scrolling flag makes
 * onScrollStart and onScrollEnd fire once per scroll. When a finger lifts without a fling, or an
 * animation ends, finishScroll calls onScrollCancel, then a stop message leads to onScrollEnd.
 */
package me.evtatia.app.ui.widget.wheel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller class handles scrolling events and updates the wheel_vertical
 *
 */
public class WheelScroller {
    /**
     * Scrolling listener interface
     */
    public interface ScrollListener { 
        /**
         * Scrolling callback called when scrolling performed
         * @param distance the distance to scroll
         */
        void onScrollBy(int distance);

        /**
         * Called when a scroll begins, guarded by the scrolling flag so it is not repeated until
         * onScrollEnd has fired.
         */
        void onScrollStart();
        
        /**
         * Scrolling is finished
         */
        void onScrollEnd();

        /**
         * Called from finishScroll, either when a drag ends without a fling or when a fling or
         * startScroll animation finishes; onScrollEnd follows once the stop message is handled.
         */
        void onScrollCancel();
    }
    
    // gesture listener
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Moves nothing, because drag distances are already reported from onTouchEvent on
        // ACTION_MOVE; returning true only marks the event consumed.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }
        
        // The velocity is negated so the handler's delta (lastScrollY - currY) has the sign of a
        // drag: a downward fling with velocityY 1000 moves currY negative, say to -50, giving 0 -
        // (-50) = 50. Returning true keeps onTouchEvent from calling finishScroll on this
        // ACTION_UP.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollY = 0;
            scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            sendScrollMessage(flingMessage);
            return true;
        }
    };
    
    // Messages
    private final int flingMessage = 0;
    /**
     * A stop message polls once more after finishScroll; when the scroller is finished it leads to
     * notifyScrollEnd instead of another finishScroll.
     */
    private final int stopMessage = 1;
    
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Scroller Y at the previous poll; reset to 0 before each fling or startScroll because both
     * animations start at Y 0.
     */
    private int lastScrollY;
    /**
     * Only updated when a non-zero whole-pixel distance was reported, so small moves add up until
     * they reach a pixel.
     */
    private float lastTouchY;
    /**
     * True between onScrollStart and onScrollEnd.
     */
    private boolean scrolling;
    
    private ScrollListener listener;
    /**
     * Kept so setInterpolator can build a new Scroller.
     */
    private Context context;
    
    /**
     * Constructor
     * @param context the current context
     * @param listener the scrolling listener
     */
    public WheelScroller(Context context, ScrollListener listener) {
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);

        scroller = new Scroller(context);
        
        this.listener = listener;
        this.context = context;
    }

    public void setInterpolator(Interpolator interpolator) {
        // The running animation is halted before the field is replaced, since the handler polls
        // whichever Scroller the field holds.
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }

    /**
     * Does nothing unless a scroll is in progress.
     */
    void notifyScrollEnd(){
        if (scrolling){
            listener.onScrollEnd();
            scrolling = false;
        }
    }

    /**
     * Bound to the Looper of the thread that constructs this object. Each message polls the
     * Scroller once, reports the change since the previous poll and reposts the same code until
     * the scroller finishes.
     */
    private Handler scrollHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = lastScrollY - currY;
            lastScrollY = currY;
            if (delta != 0) {
                listener.onScrollBy(delta);
            }

            // scrolling is not finished when it comes to final Y
            // so, finish it manually
            if (Math.abs(currY - scroller.getFinalY()) < 1) {
                // Positions are integers, so this runs only when currY equals the final Y; forcing
                // the scroller finished stops further polls.
                currY = scroller.getFinalY();
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                scrollHandler.sendEmptyMessage(msg.what);
            } else if (msg.what == flingMessage) {
                finishScroll();
            } else {
                notifyScrollEnd();
            }
        }
    };

    /**
     * Starts scrolling
     * @param distance the scrolling distance
     * @param time the scrolling duration
     */
    public void startScroll(int distance, int time) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        // The listener receives the negated progress: with distance 100, a poll at currY 30
        // reports 0 - 30 = -30, and the deltas add up to -100. A time of 0 becomes 400 ms.
        scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 2 * 200);
        // Sent as a fling message, so the end of this animation also goes through finishScroll and
        // onScrollCancel before onScrollEnd.
        sendScrollMessage(flingMessage);
        notifyScrollStart();
    }
    
    /**
     * Stops scrolling
     */
    public void stopScroll() {
        // Only halts the Scroller; a poll still queued sees it finished and takes the usual end
        // path.
        scroller.forceFinished(true);
    }
    
    /**
     * Handles Touch event 
     * @param event the motion event
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = event.getY();
            // Halting the animation and removing queued polls on touch down stops any further
            // onScrollBy from a fling in progress.
            scroller.forceFinished(true);
            clearMessages();
            break;
            
        case MotionEvent.ACTION_MOVE:
            // perform scrolling
            int distance = (int)(event.getY() - lastTouchY);
            if (distance != 0) {
                notifyScrollStart();
                listener.onScrollBy(distance);
                lastTouchY = event.getY();
            }
            break;
        }
        
        // Every event also goes to the GestureDetector. On ACTION_UP, a fling makes it return true
        // and onFling takes over; otherwise finishScroll ends the drag.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            finishScroll();
        }
        // Returns true for every action, consuming the whole gesture.
        return true;
    }
    
    // Messages
    private void sendScrollMessage(int msg) {
        // Removing both codes first means a new poll chain replaces any poll still queued.
        clearMessages();
        scrollHandler.sendEmptyMessage(msg);
    }
    
    private void clearMessages() {
        scrollHandler.removeMessages(flingMessage);
        scrollHandler.removeMessages(stopMessage);
    }
    
    // Finishing scrolling
    private void finishScroll() {
        // onScrollCancel is called at once; onScrollEnd comes only after the stop message is
        // handled.
        listener.onScrollCancel();
        sendScrollMessage(stopMessage);
    }

    private void notifyScrollStart() {
        if (!scrolling) {
            scrolling = true;
            listener.onScrollStart();
        }
    }
}
