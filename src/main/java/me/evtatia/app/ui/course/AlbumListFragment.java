/*
 * Shows a paged list of albums, two per row, in a RecyclerView with pull-to-refresh and a
 * load-more footer. The fragment reads a request keyword and a list type from its arguments and
 * asks Api for the first page once the view exists. Every reply arrives through the handler, which
 * parses it, stores last_id as the paging cursor and feeds the albums to AlbumAdapter.
 * Pull-to-refresh and the adapter's footer both call back into this fragment as its
 * OnRefreshListener, so refresh and load-more share one response path.
 */
package me.evtatia.app.ui.course;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.APIData;
import me.evtatia.app.model.Album;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.base.BaseRefreshAdapter;
import me.evtatia.app.ui.adapter.holder.AlbumGroupViewHolder;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.ui.fragment.BaseLoginFragment;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class AlbumListFragment extends BaseLoginFragment implements OnRefreshListener {

    private String urlPart;//网络请求使用的关键字
    private int type;//列表展示的类型
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    private AlbumAdapter albumAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Page size sent with every request; the footer is switched by the server's last_id, not by
     * this count.
     */
    private final int pageSize = 20;
    /**
     * Paging cursor: empty asks for the first page, otherwise it holds the last_id of the previous
     * reply, and the handler overwrites it on each successful one.
     */
    private String lastId = "";

    public AlbumListFragment() {
    }


    /**
     * Stores the arguments that onCreate reads back; the framework keeps a fragment's arguments
     * across re-creation, which a constructor parameter would not survive.
     */
    public static AlbumListFragment newInstance(String part, int type) {
        AlbumListFragment fragment = new AlbumListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url_part", part);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so the fragment has to be made through
        // newInstance.
        urlPart = getArguments().getString("url_part");
        type = getArguments().getInt("type", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recycler_with_swipe, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingDialog = new LoadingDialog(getContext());

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // The adapter is given this fragment as its refresh listener, and it passes that listener
        // on to each footer holder it creates.
        albumAdapter = new AlbumAdapter(recyclerView, (BaseFragmentActivity) getActivity(), type);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        albumAdapter.setRefreshListener(this);
        recyclerView.setAdapter(albumAdapter);

        swipeRefreshLayout.setOnRefreshListener(this);

        // Resetting the cursor makes a re-created view start again from the first page.
        lastId = "";
        // Sends the same trailing 1 as onRefresh; the handler treats arg2 == 1 as a load that
        // replaces the list and stops the spinner.
        Api.getInstance().requestAlbumList(true, urlPart, type, lastId, pageSize, MessageObj.obtain(handler, 111, 1));
    }


    /**
     * Keeps a flat album list but shows it as rows of two, with an optional footer as the last
     * position; view type 2 is an album row and 3 is the footer.
     */
    class AlbumAdapter extends BaseRefreshAdapter {
        private final List<Album> albums;
        private final BaseFragmentActivity activity;
        private final int type;

        public AlbumAdapter(RecyclerView recyclerView, BaseFragmentActivity fragmentActivity, int Type) {
            super(recyclerView);
            activity = fragmentActivity;
            type = Type;
            albums = new ArrayList<>();
        }

        /**
         * A refresh empties the list even when the new page is empty, so an empty refresh clears
         * the screen. A page that ListUtils reports as empty adds nothing. The caller must notify
         * the adapter itself.
         */
        public void addAlbums(List<Album> albums, boolean refresh) {
            if (refresh) {
                this.albums.clear();
            }
            if (!ListUtils.isEmpty(albums)) {
                this.albums.addAll(albums);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 2: // row of albums
                    holder = new AlbumGroupViewHolder(activity, LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_opus_album, parent, false));
                    break;
                case 3: // footer
                    FooterViewHolder footerHolder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.z_footer_view, parent, false), recyclerView, refreshListener);
                    holder = footerHolder;
                    this.footerHolder = footerHolder;
                    break;
            }
            // Stays null for any other view type, which getItemViewType never returns.
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int veiwType = getItemViewType(position);
            switch (veiwType) {
                case 2:
                    // Unchecked cast of the one- or two-album sublist from getItem; a subList is a
                    // view backed by albums.
                    List<Album> albums = (List<Album>) getItem(position);
                    ((AlbumGroupViewHolder) holder).bind(albums, false, null, type);
                    break;
                case 3:
                    resetFooter();
                    break;
            }
        }

        // two albums per row, plus the footer row when enabled
        @Override
        public int getItemCount() {
            // Rounds up. For example, 5 albums give (5 + 1) / 2 = 3 rows, with the last row
            // holding one album, and 4 positions with the footer on. An empty list gives 0 rows,
            // or only the footer.
            int size = (albums.size() + 1) / 2;
            return size + (finished ? 1 : 0);
        }

        public Object getItem(int position) {
            // The footer position carries no data and returns null; every other position starts at
            // album index position * 2.
            if (finished && position == (getItemCount() - 1)) {
                return null;
            }
            int first = position * 2;
            // Math.min trims the last row: for 5 albums, position 2 gives subList(4, 5).
            return this.albums.subList(first, Math.min(first + 2, albums.size()));
        }

        @Override
        public int getItemViewType(int position) {
            if (finished && position == (getItemCount() - 1)) {
                return 3;
            }
            return 2;
        }
    }

    @Override
    public void onRefresh() {
        Api.getInstance().requestAlbumList(false, urlPart, type, "", pageSize, MessageObj.obtain(handler, 111, 1));
    }

    @Override
    public void onLoad() {
        Api.getInstance().requestAlbumList(false, urlPart, type, lastId, pageSize, MessageObj.obtain(handler, 111, 2));
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; the views are changed here directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dispatches on arg1 == 111 for album list replies; only what == 1 is parsed, and arg2
            // == 1 means replace while 2 means append.
            switch (msg.arg1) {
                case 111: {
                    if (msg.what == 1) {
                        // TypeToken keeps the generic type APIData<List<Album>> for Gson, which a
                        // plain class literal would lose.
                        Type type = new TypeToken<APIData<List<Album>>>() {
                        }.getType();
                        // A null result counts as a failed reply: albums and lastId are left as
                        // they were.
                        APIData responseData = Api.isHttpResponseSuccess(type, msg);
                        if (responseData != null) {
                            lastId = responseData.last_id;
                            List<Album> temp = (List<Album>) responseData.data;
                            albumAdapter.addAlbums(temp, msg.arg2 == 1);
                        }
                        // Also runs after a failed reply, which only rebinds the rows already
                        // shown.
                        albumAdapter.notifyDataSetChanged();
                    }
                    // Runs for every 111 reply using the stored cursor: a last_id of "0" turns the
                    // footer row off, and any other value, including null, keeps it on. When what
                    // != 1, the previous cursor decides.
                    albumAdapter.setFinished("0".equals(lastId) ? false : true);
                    // Only replacing loads stop the swipe spinner; appending loads leave it alone.
                    if (msg.arg2 == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
                break;
            }
        }
    };
}
