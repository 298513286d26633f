/*
 * A self-advancing slideshow pager. A Handler loop turns to the next page every 5 seconds, using
 * one of 17 page transformers picked at random. A scroller swapped into ViewPager by reflection
 * stretches each page change to 3 seconds. All touches are taken from the pages, and only a touch
 * down is passed on, to OnPlayerListener. Detaching stops the loop for good, because the Handler
 * is dropped.
 */
package me.evtatia.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.a.a.a.b_2;
import com.a.a.a.c_2;
import com.a.a.a.d_2;
import com.a.a.a.e_2;
import com.a.a.a.f_2;
import com.a.a.a.g;
import com.a.a.a.h;
import com.a.a.a.i;
import com.a.a.a.j;
import com.a.a.a.k;
import com.a.a.a.l;
import com.a.a.a.m;
import com.a.a.a.n;
import com.a.a.a.o;
import com.a.a.a.p;
import com.a.a.a.q;
import com.a.a.a.r;

import java.lang.reflect.Field;
import java.util.Random;

public class PlayerPager extends ViewPager {

    /**
     * Keys 0 to 16 match random.nextInt(17) in Player, so every lookup finds a transformer.
     */
    private static SparseArray<PageTransformer> sTransformerArray = new SparseArray<>();

    static {
        sTransformerArray.put(0,new b_2());
        sTransformerArray.put(1,new c_2());
        sTransformerArray.put(2,new d_2());
        sTransformerArray.put(3,new e_2());
        sTransformerArray.put(4,new f_2());
        sTransformerArray.put(5,new g());
        sTransformerArray.put(6,new h());
        sTransformerArray.put(7,new i());
        sTransformerArray.put(8,new j());
        sTransformerArray.put(9,new k());
        sTransformerArray.put(10,new l());
        sTransformerArray.put(11,new m());
        sTransformerArray.put(12,new n());
        sTransformerArray.put(13,new o());
        sTransformerArray.put(14,new p());
        sTransformerArray.put(15,new q());
        sTransformerArray.put(16,new r());
    }

    private GestureDetector mGestureDetector;
    private OnPlayerListener mOnPlayerListener;
    /**
     * Returning true from onDown lets the detector keep receiving the gesture; only the down
     * itself is reported.
     */
    private GestureDetector.SimpleOnGestureListener mSimpleGestureDetectorListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (mOnPlayerListener != null) {
                mOnPlayerListener.onDown();
            }
            return true;
        }
    };

    private PlayerScroller mPlayerScroller = null;

    private Player  mPlayer = new Player();

    public void setOnPlayerListener(OnPlayerListener onPlayerListener) {
        this.mOnPlayerListener = onPlayerListener;
    }

    public PlayerPager(Context context) {
        super(context);
        init();
    }

    public PlayerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        mGestureDetector = new GestureDetector(getContext(), mSimpleGestureDetectorListener);
        // Starts the slideshow loop at once; while no adapter with pages is set, Player looks
        // again every 5 seconds.
        mPlayer.sendEmptyMessage(1);
        // Replaces ViewPager's private mScroller with a PlayerScroller built on ViewPager's own
        // interpolator, keeping the easing while fixing the duration. sInterpolator is static, so
        // the instance passed to get is ignored. If either field is absent, the error is printed
        // and the stock scroller stays.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolator.setAccessible(true);

            mPlayerScroller = new PlayerScroller(getContext(), (Interpolator) sInterpolator.get(this));
            mScroller.set(this, mPlayerScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepting means child pages never receive touches. A swipe does not page
        // either, since onTouchEvent only feeds the gesture detector.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending tick before dropping the Handler, so no delayed message runs against
        // a detached view.
        if (mPlayer != null) {
            mPlayer.removeMessages(1);
            mPlayer = null;
        }
        super.onDetachedFromWindow();
    }

    public interface OnPlayerListener {
        void onDown();
    }

    /**
     * Runs on the looper of the thread that built the view. pos is the next page to show: with 3
     * pages it shows 0, 1 and 2, then resets to 0 when pos reaches 3.
     */
    private final class Player extends Handler {
        int pos = 0;
        Random random = new Random();
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PagerAdapter adapter = getAdapter();
                    if (adapter != null && adapter.getCount() != 0) {
                        if (pos == adapter.getCount()) {
                            pos = 0;
                        }
                        // Passing true draws pages in reverse order, which ViewPager uses for
                        // transformers whose pages overlap.
                        setPageTransformer(true, sTransformerArray.get(random.nextInt(17)));
                        setCurrentItem(pos ++);
                    }
                    // Reschedules on every tick, even with no pages, so the loop keeps checking
                    // for an adapter.
                    sendEmptyMessageDelayed(1, 5000);
                    break;
            }
        }
    }

    /**
     * Stretches every page change to mDuration milliseconds.
     */
    private final class PlayerScroller extends Scroller {

        private int mDuration = 3000;

        public PlayerScroller(Context context) {
            super(context);
        }

        public PlayerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @SuppressLint("NewApi")
        public PlayerScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        public void setDuration(int duration) {
            this.mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration ViewPager asks for is ignored; mDuration is always used, which is 3000
            // unless setDuration changed it.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

}
