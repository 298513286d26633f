/*
 * Generic callback receiving an object, an int index and a millisecond position.
 */
package me.evtatia.app.player.decorate.playerControl;

/**
 * 播放中进度调节回调事件处理
 */
public interface OnPlaySeekToListener<T> {
    void onPlaySeekTo(T obj, int index, long millSeconds);
}
