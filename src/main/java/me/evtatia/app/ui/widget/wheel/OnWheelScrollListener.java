/*
 * WheelView calls started from onScrollStart, and finished from onScrollEnd only after a start.
 */
package me.evtatia.app.ui.widget.wheel;

/**
 * Told when a WheelView starts moving and when it has come to rest on an item.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
