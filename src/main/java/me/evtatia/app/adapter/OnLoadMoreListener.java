/*
 * Callback interface whose single method asks for more items to be loaded.
 */
package me.evtatia.app.adapter;

public interface OnLoadMoreListener {
    void loadMore();
}
