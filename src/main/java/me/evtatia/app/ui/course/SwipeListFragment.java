/*
 * Shows a swipeable list of placeholder entries under a divider, with a footer row, on top of
 * BaseRecyclerFragment. Refresh and load-more both build 20 null entries, put them into
 * SwipeListAdapter's storedItems, set the footer flag and then call clearItems. clearItems
 * rebuilds the adapter's typed rows from storedItems, and no network request is made. The delete
 * button on each swipe row leads to onDeleteItem.
 */
package me.evtatia.app.ui.course;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmetro.evtatia.R;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.base.TypedListAdapter;
import me.evtatia.app.ui.adapter.base.TypedListAdapter.TypedItem;
import me.evtatia.app.ui.adapter.holder.AlbumFavoriteViewHolder;
import me.evtatia.app.ui.adapter.holder.DividerViewHolder;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.ToastUtil;

public class SwipeListFragment extends BaseRecyclerFragment {

    @Override
    public TypedListAdapter createAdapter() {
        return createSwipeListAdapter();
    }

    public static SwipeListFragment newInstance() {
        SwipeListFragment fragment = new SwipeListFragment();

        Bundle args = new Bundle();
        args.putBoolean("extra_layout_swipe", true);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Builds the first page as soon as the view exists, along the same path as
        // pull-to-refresh.
        onRefresh();
    }

    public SwipeListAdapter createSwipeListAdapter() {
        return new SwipeListAdapter(recyclerView, (BaseFragmentActivity) getActivity());
    }

    @Override
    public void onLoad() {
        // Appends 20 more nulls and turns the footer off; after a refresh and then one load there
        // are 1 divider + 40 items = 41 rows.
        List l = new ArrayList();
        for (int i = 0; i < 20; i++) {
            l.add(null);
        }

        ((SwipeListAdapter) adapter).addItems(l, false);
        adapter.setFinished(false);
        // Must come after addItems and setFinished, because the rebuild reads both storedItems and
        // finished.
        adapter.clearItems();
    }

    @Override
    public void onRefresh() {
        // Replaces storedItems with 20 nulls and turns the footer on, giving 1 divider + 20 items
        // + 1 footer = 22 rows.
        List l = new ArrayList();
        for (int i = 0; i < 20; i++) {
            l.add(null);
        }

        ((SwipeListAdapter) adapter).addItems(l, true);
        adapter.setFinished(true);
        adapter.clearItems();

        // Stops the swipe spinner at once, since the rows are already built.
        stopRefreshing();
    }

    /**
     * View types here are 4 for the divider, 5 for a swipe item and 2 for the footer. Rows live in
     * the base items list as TypedItem entries, while storedItems keeps the raw entries they are
     * rebuilt from.
     */
    class SwipeListAdapter extends TypedListAdapter {
        private final BaseFragmentActivity activity;
        protected final List storedItems;

        public SwipeListAdapter(RecyclerView recyclerView, BaseFragmentActivity fragmentActivity) {
            super(recyclerView);
            activity = fragmentActivity;
            storedItems = new ArrayList();
        }

        /**
         * A refresh empties storedItems first; the visible rows only change when clearItems runs.
         */
        public void addItems(List albums, boolean refresh) {
            if (refresh) {
                storedItems.clear();
            }
            if (!ListUtils.isEmpty(albums)) {
                storedItems.addAll(albums);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 5: // swipeable item
                    holder = new AlbumFavoriteViewHolder(activity, parent);
                    break;
                case 2: { // footer
                    FooterViewHolder footerHolder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.z_footer_view, parent, false), recyclerView, refreshListener);
                    holder = footerHolder;
                    this.footerHolder = footerHolder;
                    break;
                }
                case 4: { // divider
                    holder = new DividerViewHolder(parent);
                }
                break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int veiwType = getItemViewType(position);
            switch (veiwType) {
                case 4:
                    ((DividerViewHolder) holder).bind((DividerViewHolder.DividerStyle) getItem(position));
                    break;

                case 5:
                    final AlbumFavoriteViewHolder albumFavoriteViewHolder = (AlbumFavoriteViewHolder) holder;
                    final Object item = getItem(position);
                    // Only views that contain the swipe layout are registered with swipeManager
                    // for this position.
                    if ((SwipeLayout) albumFavoriteViewHolder.itemView.findViewById(getSwipeLayoutResourceId(position)) != null) {
                        swipeManager.bindView(albumFavoriteViewHolder.itemView, position);
                    }
                    // The listener captures this row's item, so the delete callback receives the
                    // entry bound here; a rebind sets a new listener.
                    albumFavoriteViewHolder.bind(item, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDeleteItem(item);
                        }
                    });
                    break;

                case 2: {
                    resetFooter();
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Rebuilds rather than only empties: one leading divider, one type-5 row per stored entry
         * and a footer only while finished is true, then the whole list is notified.
         */
        @Override
        public void clearItems() {
            items.clear();
            items.add(TypedItem.create(4, DividerViewHolder.DividerStyle.DIVIDER_F4_8DP));
            for (int i = 0; i < storedItems.size(); i++) {
                items.add(TypedItem.create(5, storedItems.get(i)));
            }
            if (finished) {
                items.add(TypedItem.create(2, null));
            }
            notifyDataSetChanged();
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            int viewType = getItemViewType(position);
            if (viewType == 5) {
                return R.id.swipe;
            }
            return 0;
        }

        /**
         * Called from a row's delete button; it shows a toast.
         */
        protected void onDeleteItem(Object item) {
            ToastUtil.showToast("删除精选集item");
        }
    }
}
