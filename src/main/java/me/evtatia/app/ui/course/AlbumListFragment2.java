/*
 * Shows an album list that first fills from the albums cached in DataRepository and then pages
 * albums from the server. Each request hands refreshHandler a message tagged 111 with arg2 1 for a
 * refresh or 2 for the next page. The handler stores last_id as the paging cursor, merges the page
 * into AlbumAdapter.albums, and rebuilds the rows through clearItems. A successful delete from a
 * row updates the repository and posts AlbumOfMineChangeEvent on the event bus; this fragment
 * listens for that event and refreshes. The bus registration made in onCreate is released in
 * onDestroy.
 */
package me.evtatia.app.ui.course;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmetro.evtatia.R;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.AlbumOfMineChangeEvent;
import me.evtatia.app.favorite.DataRepository;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.Album;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.common.SongActivity;
import me.evtatia.app.ui.adapter.base.TypedListAdapter;
import me.evtatia.app.ui.adapter.holder.AlbumViewHolder;
import me.evtatia.app.ui.adapter.holder.DescViewHolder;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.utils.MessageObj;

public class AlbumListFragment2 extends BaseRecyclerFragment {

    /**
     * List mode taken from the "type" argument, defaulting to 0; it is passed to every album
     * request and to the adapter, which hands it to each row's bind.
     */
    protected int type = 0;

    /**
     * Path segment from the "url_part" argument, sent unchanged with every album request.
     */
    private String urlPart;

    /**
     * Created in onViewCreated, so requests can only be sent after the view exists; onRefresh
     * would otherwise pass a null handler.
     */
    protected Handler refreshHandler;

    @Override
    public TypedListAdapter createAdapter() {
        return newAdapter();
    }

    /**
     * modePart becomes urlPart and mode becomes type when onCreate reads the arguments back.
     */
    public static AlbumListFragment2 newInstance(String modePart, int mode) {
        AlbumListFragment2 fragment = new AlbumListFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("url_part", modePart);
        bundle.putInt("type", mode);
        // False makes BaseRecyclerFragment inflate the layout without pull-to-refresh, so
        // swipeRefresh may be null and stopRefreshing skips it.
        bundle.putBoolean("extra_layout_swipe", false);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urlPart = getArguments().getString("url_part");
        type = getArguments().getInt("type", type);
        // Paired with unregister in onDestroy; without it onEvent never runs.
        EvtaTiaApplication.getEventBus().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super.onViewCreated has already built the adapter, and the handler has to exist before
        // onRefresh sends its first request.
        refreshHandler = createHandler();
        // Shows repository albums right away, before the network page replaces them.
        loadCachedAlbums();
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EvtaTiaApplication.getEventBus().unregister(this);
    }

    @Override
    public void onRefresh() {
        // An empty id asks for the first page, and arg2 1 makes the handler replace the list
        // instead of appending to it.
        Api.getInstance()
                .requestAlbumList(false, urlPart, type, "", pageSize,
                        MessageObj.obtain(refreshHandler, 111, 1));
    }

    @Override
    public void onLoad() {
        // lastId is the cursor kept from the last response handled, so this request continues from
        // the end of the current list.
        String id = lastId;
        Api.getInstance().requestAlbumList(true, urlPart, type, id, pageSize,
                MessageObj.obtain(refreshHandler, 111, 2));
    }

    @Subscribe
    public void onEvent(AlbumOfMineChangeEvent event) {
        // Only successful changes reload the list; this includes deletes made from this fragment's
        // own rows.
        if (event != null && event.isSuccess()) {
            onRefresh();
        }
    }

    public AlbumAdapter newAdapter() {
        return new AlbumAdapter(recyclerView, getActivity(), type);
    }

    /**
     * Passing true clears any albums already held before the cached items are added.
     */
    public void loadCachedAlbums() {
        ((AlbumAdapter) adapter).updateAlbums(
                DataRepository.getInstance().getAlbums().items, true);
        // Turns the albums into rows; the adapter shows nothing new until this runs.
        adapter.clearItems();
    }

    protected Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The 111 tag travels in arg1 and the refresh-or-page flag in arg2; any other tag
                // is ignored.
                switch (msg.arg1) {
                    case 111:
                        // When what is not 1 no page is merged, but the footer flag and the rows
                        // are still recomputed below.
                        if (msg.what == 1) {
                            try {
                                APIData<List<Album>> data = Api.isHttpResponseSuccess(
                                        new TypeToken<APIData<List<Album>>>() {
                                        }.getType(), msg);
                                if (data != null) {
                                    // Saved before the merge so the next onLoad continues from
                                    // this page's end.
                                    lastId = data.last_id;
                                    List<Album> activityModels = data.data;
                                    // arg2 == 1 is a refresh, 2 loads the next page
                                    ((AlbumAdapter) adapter).updateAlbums(activityModels, msg.arg2 == 1);
                                }
                            } catch (Exception ex) {
                                // A failed parse resets the cursor to "0", which turns the footer
                                // off below.
                                lastId = "0";
                            }
                            // Only refreshes end the pull-to-refresh spinner; page loads leave it
                            // alone.
                            if (msg.arg2 == 1) {
                                stopRefreshing();
                            }
                        }

                        // "0" as the cursor means no footer row; for example last_id "57" keeps
                        // the footer, while "0" or a parse failure drops it.
                        adapter.setFinished(!"0".equals(lastId));
                        adapter.clearItems();
                        break;
                    default:
                        break;
                }

            }
        };
    }

    /**
     * Keeps its own album list and turns it into typed rows in clearItems; the rows shown change
     * only when clearItems runs.
     */
    class AlbumAdapter extends TypedListAdapter {
        private final Activity activity;
        private final int mode;
        protected final List<Album> albums;

        public AlbumAdapter(RecyclerView recyclerView, Activity activity, int mode) {
            super(recyclerView);
            this.activity = activity;
            this.mode = mode;
            this.albums = new ArrayList<>();
        }

        /**
         * clear true replaces the list and false appends; an empty or null page leaves the current
         * albums unchanged.
         */
        public void updateAlbums(List<Album> albums, boolean clear) {
            if (clear) {
                this.albums.clear();
            }
            if (!ListUtils.isEmpty(albums)) this.albums.addAll(albums);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 5:
                    holder = new AlbumViewHolder(activity, parent);
                    break;
                case 2:
                    holder = new FooterViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.z_footer_view, parent, false), recyclerView, refreshListener);
                    // Kept in footerHolder for the base adapter; the footer gets the fragment as
                    // its refresh listener.
                    footerHolder = (FooterViewHolder) holder;
                    break;
                case 3:
                    holder = new DescViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.view_add_item, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 3: {
                    ((DescViewHolder) holder).bind((String) getItem(position), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens SongActivity only when requireLogin returns true.
                            if (requireLogin()) {
                                getActivity().startActivity(SongActivity.createIntent(activity, 0));
                            }
                        }
                    });
                }
                break;
                case 5: {
                    AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
                    final Album album = (Album) getItem(position);
                    // getSwipeLayoutResourceId returns R.id.swipe for album rows, so the lookup
                    // finds the row's SwipeLayout when it has one.
                    SwipeLayout swipeLayout = (SwipeLayout) albumViewHolder.itemView.findViewById(getSwipeLayoutResourceId(position));
                    if (swipeLayout != null) {
                        // Lets swipeManager track this row's open or closed state by position.
                        swipeManager.bindView(albumViewHolder.itemView, position);
                    }
                    albumViewHolder.bind(album, mode, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteAlbum(album);
                        }
                    });
                }
                break;
                case 2:
                    resetFooter();
                    break;
            }

        }


        @Override
        public void clearItems() {
            items.clear();
            // view types: 5 album, 3 add/login hint, 2 footer
            for (int i = 0; i < albums.size(); i++) {
                items.add(TypedItem.create(5, albums.get(i)));
            }
            // The hint row always follows the albums and its text depends on login state, so 4
            // albums give 5 rows, or 6 when the footer is added.
            items.add(TypedItem.create(3, EvtaTiaApplication.getInstance().isLoggedIn() ? "赶快去添加更多课程" : "请先登录"));
            if (finished)
                items.add(TypedItem.create(2, null));

            notifyDataSetChanged();
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            int type = getItemViewType(position);
            // Only album rows (type 5) can swipe; every other row reports 0.
            return type == 5 ? R.id.swipe : 0;
        }

        protected void deleteAlbum(final Album album) {
            // The reply comes back on a separate handler, so the fragment's refreshHandler is
            // never involved.
            Api.getInstance().requestDeleteAlbum(album.getAid(), 0, MessageObj.obtain(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        APIData data = Api.isHttpResponseSuccess(new TypeToken<APIData>() {
                        }.getType(), msg);
                        // Both a parsed reply and result 1 are required; any other answer leaves
                        // the album in place and the swipe open.
                        if (data != null && data.result == 1) {
                            DataRepository.getInstance().getAlbums().remove(album);
                            // The fragment's own onEvent receives this and reloads the list, so
                            // the deleted row disappears through a refresh.
                            EvtaTiaApplication.getEventBus().post(new AlbumOfMineChangeEvent(album.getAid(), true));
                            swipeManager.closeAllItems();

                        }
                    }
                }
            }, 1, 0));
        }
    }
}
