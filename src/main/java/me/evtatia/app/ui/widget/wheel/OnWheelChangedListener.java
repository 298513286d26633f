/*
 * Receives the previous and new index, only when setCurrentItem actually changes it.
 */
package me.evtatia.app.ui.widget.wheel;

/**
 * Told when the item under the centre of a WheelView changes.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
