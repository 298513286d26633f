/*
 * Generic callback whose one method receives an object of type T.
 */
package me.evtatia.app.player.decorate.playerControl;

public interface OnTrackChangeListener<T> {
    void onTrackChanged(T tt);
}
