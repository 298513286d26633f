/*
 * Single-method callback passing an untyped update time plus a BeatShape.
 */
package me.evtatia.app.player.decorate.playerControl;

import me.evtatia.app.player.decorate.BeatShape;

// 定义一个回调接口，用来监听播放状态的变化
public interface OnBeatPalyStateListener {
    void onPlayingIndexChanged(Object updateTime, BeatShape beatObject);
}
