/*
 * Adds onLoad, for loading more items, to the support library's pull-to-refresh callback, so one
 * listener handles both.
 */
package me.evtatia.app.widget.refresh;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Called back by the refresh layouts (pull down: onRefresh) and by the list footers (end of the
 * list reached or "load more" tapped: onLoad).
 */
public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {

    void onLoad();
}
