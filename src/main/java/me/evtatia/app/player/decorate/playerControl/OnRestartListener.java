/*
 * Generic callback receiving an object of type T plus a boolean playLast flag.
 */
package me.evtatia.app.player.decorate.playerControl;

/**
 * 重开的回调
 */
public interface OnRestartListener<T> {

    void onRestart(T t, boolean playLast);

}
