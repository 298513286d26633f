/*
 * Generic callback whose one method receives an object of type T.
 */
package me.evtatia.app.player.decorate.playerControl;

/**
 * 播放结束后的调用
 */
public interface OnPlayEndedListener<T> {
    void onPlayEnded(T obj);
}
