/*
 * Parameterless callback; implementers receive no data when the method is invoked.
 */
package me.evtatia.app.player.decorate.playerControl;

/**
 * 开始倒数的回调接口
 */
public interface OnStartCountListener {
    void onStartCounting();
}
