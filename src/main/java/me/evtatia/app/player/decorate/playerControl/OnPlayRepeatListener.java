/*
 * Generic callback receiving an object of type T and a boolean flag.
 */
package me.evtatia.app.player.decorate.playerControl;

/**
 * 循环播放回调
 */
public interface OnPlayRepeatListener<T> {
    void onRepeat(T obj, boolean repated);
}
