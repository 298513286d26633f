/*
 * A ViewPager that lets touches through to its pages until interception is switched on. It scales
 * horizontal scrolling by a friction factor. It answers canChildScrollUp by asking the current
 * page, through an adapter that implements ISpringPagerAdapterInterface.
 */
package me.evtatia.app.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SpringViewPager extends ViewPager implements ISpringInterface {

    private boolean interceptTouchEvent = false;
    private float mFrictionX = 1;
    private ISpringPagerAdapterInterface mSpringPagerAdapterListener;

    public SpringViewPager (Context context) {
        super(context);
    }

    public SpringViewPager (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Only an adapter implementing the interface replaces the listener; any other adapter
        // leaves the earlier listener in place.
        if (adapter instanceof ISpringPagerAdapterInterface) {
            mSpringPagerAdapterListener = (ISpringPagerAdapterInterface)adapter;
        }
    }

    @Override
    public boolean onInterceptTouchEvent (MotionEvent event) {
        // With interception off this returns false, so pages get every touch and the pager never
        // swipes; with it on, ViewPager's own drag detection decides.
        return interceptTouchEvent ? super.onInterceptTouchEvent(event) : interceptTouchEvent;
    }

    public boolean isInterceptTouchEvent () {
        return interceptTouchEvent;
    }

    public void setInterceptTouchEvent (boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    public ISpringPagerAdapterInterface getSpringPagerAdapterListener() {
        return mSpringPagerAdapterListener;
    }

    public void setSpringPagerAdapterListener(ISpringPagerAdapterInterface springPagerAdapterListener) {
        mSpringPagerAdapterListener = springPagerAdapterListener;
    }

    public void setFrictionX (float frictionX) {
        mFrictionX = frictionX;
    }

    @Override
    public void scrollTo (int x, int y) {
        // A friction of 1 keeps x unchanged; at 0.5, a scroll to 1000 lands at 500.
        super.scrollTo((int) (x * mFrictionX), y);
    }

    @Override
    public boolean canChildScrollUp () {
        // With no listener, or no ISpringInterface for the current page, this reports true, as if
        // the content could still scroll up.
        if (null != mSpringPagerAdapterListener) {
            final ISpringInterface springInterface = mSpringPagerAdapterListener.getCurrentItem(getCurrentItem());
            if (null != springInterface) {
                return springInterface.canChildScrollUp();
            }
        }
        return true;
    }
}
