/*
 * Forwards scroll gestures on an IndexableExpandableListView to its index bar: any scroll makes
 * the bar visible, read straight from the list's indexBar field.
 */
package me.evtatia.app.ui.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The list's gestures: scrolling the IndexableExpandableListView brings up its index bar.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final IndexableExpandableListView listView;

    GestureListener(IndexableExpandableListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (listView.indexBar != null) {
            listView.indexBar.show();
        }
        // Returning false leaves the scroll unconsumed, so the list still scrolls normally.
        return false;
    }
}
