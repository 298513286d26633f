package me.evtatia.app.player.decorate.playerControl;

/**
 * 播放器状态的回调：开始播放
 */
public interface OnPlayStartListener<T> {
    /**
     * 开始播放
     */
    void onPlayStart(T t, int repeatTime);
}
