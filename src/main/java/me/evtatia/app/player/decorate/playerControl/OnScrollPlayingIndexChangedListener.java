/*
 * Callback whose single method receives the updated time as a double.
 */
package me.evtatia.app.player.decorate.playerControl;

// 定义一个回调接口，用来监听播放时间的变化
public interface OnScrollPlayingIndexChangedListener {
    void onPlayingTimeChanged(double updateTime);
}
