/*
 * Generic callback receiving a selected object plus track, row and column indexes.
 */
package me.evtatia.app.player.decorate.playerControl;

/**
 * item选择事件
 */
public interface OnItemSelecteListener<T> {
    void onItemSelected(T obj, int trackIndex, int score_row, int score_colum);
}
