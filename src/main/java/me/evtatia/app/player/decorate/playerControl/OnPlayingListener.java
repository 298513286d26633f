/*
 * Non-generic callback whose one method receives an int playing index.
 */
package me.evtatia.app.player.decorate.playerControl;

public interface OnPlayingListener {
    void onPlayingIndex(int playingIndex);
}
