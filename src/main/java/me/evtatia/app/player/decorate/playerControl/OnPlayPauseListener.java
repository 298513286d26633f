/*
 * Generic callback; its one method is handed an object of type T.
 */
package me.evtatia.app.player.decorate.playerControl;

/**
 * 暂停回调
 */
public interface OnPlayPauseListener<T> {
    void onPlayPasue(T obj);
}
