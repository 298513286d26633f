/*
 * Base list adapter that shows the items of a shared list plus, while hasMore is set, one extra
 * footer row with a spinning loading image. Showing that footer calls the registered
 * OnLoadMoreListener, and appendItems adds a page to the list. A refresh is signalled with
 * setRefreshing(true) before the data arrives, so the next appendItems replaces the list instead
 * of extending it. Subclasses render ordinary rows; this class renders only the footer.
 */
package me.evtatia.app.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.util.ListUtils;

/**
 * 分页指示 读取更多 adapter
 */
public class LoadMoreAdapter extends BaseAdapter {

    protected OnLoadMoreListener loadMoreListener = null;
    protected SwipeRefreshLayout.OnRefreshListener refreshListener;
    protected Context context;
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    protected boolean hasMore = false;
    protected List items = null;
    protected boolean refreshing = false;

    /**
     * Two view types keep footer views and item views in separate recycling pools, so a
     * convertView passed in for the footer is a load_more layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadMoreItem(position)) {
            return 1;
        } else {
            return 0;
        }
    }

    public boolean isLoadMoreItem(int position) {
        // True only for the extra last row: with 10 items and hasMore, getCount is 11 and position
        // 10 is the footer.
        return (position + 1) == getCount() && position > 0 && hasMore;
    }

    @Override
    public int getCount() {
        if (ListUtils.isEmpty(items)) {
            return 0;
        }
        return hasMore ? items.size() + 1 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isLoadMoreItem(position)) {
            // The spinner is inflated and started once per new footer view; a recycled footer
            // keeps its running animation.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.load_more, parent, false);
                ImageView img = (ImageView) convertView.findViewById(R.id.loading);
                img.setImageResource(R.drawable.loading_spin_w);
                AnimationDrawable anim = (AnimationDrawable) img.getDrawable();
                anim.start();
            }
            // Runs each time the footer is bound, so the listener can be called repeatedly while
            // the footer stays on screen or is redrawn.
            onLoadMore();
        } else {
            // Item rows are left to subclasses; this class returns null for them.
            convertView = null;
        }
        return convertView;
    }

    /**
     * 加载更多
     */
    public void onLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.loadMore();
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    public void appendItems(List list) {
        if (items == null) {
            items = new ArrayList();
        }
        // A pending refresh makes this page replace the current items; the flag is then reset so
        // later pages append.
        if (refreshing) {
            items.clear();
        }
        refreshing = false;
        if (!ListUtils.isEmpty(list)) {
            items.addAll(list);
        }
        // hasMore becomes true after every append, even an empty one, so setHasMore(false) is the
        // only way shown here to remove the footer.
        hasMore = true;
        notifyDataSetChanged();
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void clearItems() {
        if (!ListUtils.isEmpty(items)) {
            items.clear();
            notifyDataSetChanged();
        }
    }
}
