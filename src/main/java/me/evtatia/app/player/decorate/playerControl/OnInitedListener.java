/*
 * Generic single-method callback handed one object of type T when invoked.
 */
package me.evtatia.app.player.decorate.playerControl;

/**
 * 初始化完成的回调
 */
public interface OnInitedListener<T> {
    void onInited(T obj);
}
