/*
 * A ViewPager that catches any exception its superclass throws while intercepting or handling
 * touch events. It logs a short message and reports the event as neither intercepted nor handled.
 */
package me.evtatia.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import me.evtatia.app.util.LogUtil;

public class CatchExceptionViewPager extends ViewPager {
    public CatchExceptionViewPager(Context context) {
        super(context);
    }

    public CatchExceptionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stays false if the superclass throws, so the event is then left to the child views.
        boolean intercepted = false;
        try {
            intercepted = super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            LogUtil.logInfo("onInterceptTouchEvent Exception");
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // False on an exception, so a failed event counts as not consumed.
        boolean handled = false;
        try {
            handled = super.onTouchEvent(ev);
        } catch (Exception e) {
            LogUtil.logInfo("onTouchEvent Exception");
        }
        return handled;
    }
}
