/*
 * Generic callback receiving an object and a long starting point named from.
 */
package me.evtatia.app.player.decorate.playerControl;

public interface OnStartContinueListener<T> {
    void onPlayContinue(T tt, long from);
}
