/*
 * Declares the two calls a pull-to-refresh header view must answer: setPercent while it is pulled
 * out, then onRefreshing when the refresh begins, with subclasses doing all the drawing.
 */
package me.evtatia.app.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The header SpringRefreshLayout reveals above its content: told how far it is pulled out and
 * when the refresh starts.
 */
public abstract class BaseSpringRefreshHeader extends View {

    public BaseSpringRefreshHeader(Context context) {
        super(context);
    }

    public BaseSpringRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * percent: the pulled-out share of the header height, 0 to 1.
     */
    public abstract void setPercent(float percent, boolean invalidateNow);

    public abstract void onRefreshing();
}
