/*
 * Base for fragments that show a server-paged list of ScoreListItem rows in a RecyclerView.
 * onCreate reads the arguments Bundle into fields, onViewCreated starts the first load, and onLoad
 * and onRefresh request the next or the first page; each response arrives through the shared
 * handler. The handler merges the page into the adapter's songItems, stores the last id for the
 * next request, and asks the adapter to rebuild its typed rows. Subclasses supply the concrete
 * SongListAdapter, whose clearItems decides which rows appear; the view types are 1 tip, 2 and 4
 * song, 5 footer and 6 divider.
 */
package me.evtatia.app.ui.course;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.event.ScoreOfMineChangeEvent;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.ApiDataList;
import me.evtatia.app.model.Classis;
import me.evtatia.app.model.ScoreListItem;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.base.TypedListAdapter;
import me.evtatia.app.ui.adapter.holder.DividerViewHolder;
import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.ui.adapter.holder.ScoreViewHolder;
import me.evtatia.app.ui.adapter.holder.SimpleTipViewHolder;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.utils.MessageObj;

public abstract class SongListFragment extends BaseRecyclerFragment {


    protected String urlPart;
    protected int type;
    protected boolean addable;
    protected Classis label;
    protected Classis diff;
    protected boolean showDiff;
    protected String userId;
    protected String letter;
    protected boolean showLabel;

    /**
     * Created without an explicit looper, so it runs on the looper of the thread that creates the
     * fragment. Only arg1 of 1, the code loadSongs passes, is processed; other values fall
     * through.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1:
                    // A what of 1 leads to parsing the body as an APIData holding a list page; any
                    // other value is treated as a failed request. An arg2 of 0, which loadSongs
                    // sends for a first page, replaces songItems instead of appending.
                    if (msg.what == 1) {
                        APIData rs = Api.isHttpResponseSuccess(
                                new TypeToken<APIData<ApiDataList<ScoreListItem>>>() {
                                }.getType(), msg);
                        if (rs != null && rs.getData() != null) {
                            List<ScoreListItem> list = ((ApiDataList<ScoreListItem>) rs.getData()).getList();
                            if (adapter != null) {
                                ((SongListAdapter)adapter).addItems(list, msg.arg2 == 0);
                            }
                            lastId = ((ApiDataList<ScoreListItem>) rs.data).getLast_id();
                        }
                        // Runs even when parsing gave nothing, using the last id kept so far: "0"
                        // clears the finished flag and any other value sets it, which decides
                        // whether clearItems adds the footer row.
                        adapter.setFinished("0".equals(lastId) ? false : true);
                        adapter.clearItems();
                    } else {
                        // On failure only the footer changes to its failed state; the existing
                        // rows stay.
                        adapter.showFooterFailed();
                    }
                    // Reached on both outcomes, so the refresh indicator stops either way.
                    stopRefreshing();
                    break;
                default:
                    break;
            }
        }
    };

    @Subscribe
    public void onEvent(ScoreOfMineChangeEvent event) {
        if (event != null && event.isSuccess()) {
            onRefresh();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onViewCreated, so the first load already sees urlPart, the filters
        // and the flags.
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(
                useSwipe? R.layout.layout_recycler_with_swipe:R.layout.layout_recycler, container,
                false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SongListAdapter)adapter).setEmptyText("");
        // The empty text stays blank until a request is actually sent, so no message shows before
        // the first load; loadSongs then sets the nothing-found or connection-error text. Only
        // this first page may come from cache.
        loadSongs(true, true);
    }

    /**
     * Missing keys fall back to 0, false or null; without a Bundle every field keeps its current
     * value.
     */
    protected void readArguments() {
        if (getArguments() != null) {
            type = getArguments().getInt("type", 0);
            urlPart = getArguments().getString("url_part");
            userId = getArguments().getString("fuid");
            letter = getArguments().getString("letter");
            label = (Classis) getArguments().getSerializable("label");
            diff = (Classis) getArguments().getSerializable("diff");
            showDiff = getArguments().getBoolean("show_diff", false);
            addable = getArguments().getBoolean("addable", false);
            showLabel = getArguments().getBoolean("show_label", false);
        }
    }

    @Override
    public void onLoad() {
        loadSongs(false, false);
    }

    /**
     * A first page sends an empty last id and later pages send the stored lastId, 20 items per
     * page. Offline, the empty text becomes the connection error, which the tip row shows on the
     * next rebuild, and refreshing stops.
     */
    protected void loadSongs(boolean useCache, boolean isFirstPage) {
        if (checkNetwork(true)) {
            String lstId = isFirstPage ? "" : lastId;
            ((SongListAdapter)adapter).setEmptyText(getString(R.string.has_nothing));
            Api.getInstance()
                    .requestSongList(useCache, urlPart, label, diff, letter, userId, type, lstId, 20,
                            MessageObj.obtain(handler,
                                    1, isFirstPage ? 0 : 1, false));
        } else {
            if (adapter != null) {
                ((SongListAdapter)adapter).setEmptyText(getString(R.string.connected_error));
            }
            stopRefreshing();
        }
    }

    @Override
    public void onRefresh() {
        // Checks the network first, so an offline refresh only stops the spinner.
        if (checkNetwork(true)) {
            loadSongs(false, true);
        } else {
            stopRefreshing();
        }
    }

    public abstract SongListAdapter createSongListAdapter();

    @Override
    public TypedListAdapter createAdapter() {
        return createSongListAdapter();
    }

    /**
     * Keeps fetched songs in songItems, apart from the typed display rows that subclasses rebuild
     * in clearItems; the activity and loading dialog come from the fragment.
     */
    protected abstract class SongListAdapter extends TypedListAdapter {

        protected final List<ScoreListItem> songItems = new ArrayList<>();
        protected final BaseFragmentActivity activity;
        protected final LoadingDialog dialog;
        protected boolean editable;
        protected String emptyText;
        protected boolean showDiff;
        protected boolean isAddable;
        protected boolean firstPage;

        public SongListAdapter(BaseFragmentActivity activity, LoadingDialog dialog,
                boolean isAddable, boolean showDiff, boolean editable) {
            this.activity = activity;
            this.dialog = dialog;
            this.editable = isAddable;
            this.showDiff = showDiff;
            this.isAddable = editable;
            emptyText = activity.getString(R.string.has_nothing);
        }

        public SongListAdapter setFirstPage(boolean firstPage) {
            this.firstPage = firstPage;
            return this;
        }
        public void setEmptyText(String emptyText) {
            this.emptyText = emptyText;
        }

        public void clearSongs() {
            songItems.clear();
        }

        /**
         * A null or empty page adds nothing, so a first page with no items leaves songItems empty
         * and clearItems then shows the tip row.
         */
        public void addItems(List<ScoreListItem> curItems, boolean isClear) {
            if (isClear) {
                songItems.clear();
            }
            if (!ListUtils.isEmpty(curItems)) {
                songItems.addAll(curItems);
            }
        }

        /**
         * Type 5 also stores the holder in footerHolder so updateFooter can reach it; an unknown
         * type yields null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 1:
                    holder = new SimpleTipViewHolder(
                            LayoutInflater.from(activity).inflate(
                                    R.layout.adapter_simple_text_center_top_divider, parent, false));
                    break;
                case 2:
                    holder = new ScoreViewHolder(activity, R.layout.adapter_song, parent,
                            this);
                    break;
                case 4:
                    holder = new ScoreViewHolder(activity, R.layout.adapter_song_of_mine, parent,
                            this);
                    break;

                case 5:
                    holder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.z_footer_view, parent, false), recyclerView, refreshListener);
                    footerHolder = (FooterViewHolder) holder;
                    break;
                case 6:
                    holder = new DividerViewHolder(parent);
                    break;
                default:
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Types 2 and 4 share binding: the swipe manager binds the row view before the holder
            // fills it with the item and flags.
            switch (getItemViewType(position)) {
                case 1:
                    ((SimpleTipViewHolder) holder).bindTip((String) getItem(position));
                    break;
                case 2:
                case 4:
                    swipeManager.bindView(holder.itemView, position);
                    ((ScoreViewHolder) holder).bind((ScoreListItem) getItem(position),
                            isAddable, showDiff, editable, firstPage, createItemClickListener());
                    break;
                case 5:
                    updateFooter();
                    break;
                case 6:
                    ((DividerViewHolder) holder)
                            .bind((DividerViewHolder.DividerStyle) getItem(position));
                    break;
                default:
                    break;
            }
        }

        /**
         * Returns no listener by default; SongOfMineListFragment returns one that deletes the
         * song.
         */
        public View.OnClickListener createItemClickListener() {
            return null;
        }
    }
}
