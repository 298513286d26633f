/*
 * Shows the score tab: a banner pager, a grid of style categories, and a recommended score list
 * that a MixedListAdapter loads page by page with a last-id cursor. On the first app launch it
 * also fetches banner pictures and recommended albums; on later launches those sections are
 * hidden. Every network reply lands on mHandler, which dispatches on msg.arg1, fills the banner,
 * album or score data, and stops the swipe spinner. Pull-to-refresh restarts the cursor, while
 * onLoad continues from the stored one.
 */
package me.evtatia.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.Album;
import me.evtatia.app.model.ApiDataList;
import me.evtatia.app.model.BaseList;
import me.evtatia.app.model.Classis;
import me.evtatia.app.model.PicHots;
import me.evtatia.app.model.ScoreListItem;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.AlbumListActivity;
import me.evtatia.app.ui.activity.SearchActivity;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.common.SongAddActivity;
import me.evtatia.app.ui.activity.common.SongOtherActivity;
import me.evtatia.app.ui.adapter.BannerPagerAdapter;
import me.evtatia.app.ui.adapter.MixedListAdapter;
import me.evtatia.app.ui.adapter.StylesAdapter;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.pagerindicator.CirclePageIndicator;
import me.evtatia.app.widget.refresh.NestedSwipeRefreshLayout;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class SongFragment extends ActivityBridgeFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {

    private NestedSwipeRefreshLayout swipeRefresh;
    private ViewPager bannerPager;
    private CirclePageIndicator pageIndicator;
    private GridView styleGrid;
    private BannerPagerAdapter bannerAdapter;
    private StylesAdapter stylesAdapter;

    private RecyclerView songRecycler;
    private MixedListAdapter songAdapter;
    /**
     * Cursor for the next score page: an empty value asks for the first page, and each list reply
     * overwrites it with the server's last_id.
     */
    private String lastId = "";
    /**
     * Used only by newOldScoreList: it rises by one on a non-empty reply and becomes -1 on an
     * empty one.
     */
    private int page = 1;
    private final int pageSize = 20;
    private LinearLayoutManager layoutManager;
    private View moreButton;
    private View subContent;
    private View moreLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guitar_song, container, false);
        swipeRefresh = (NestedSwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        bannerPager = (ViewPager) rootView.findViewById(R.id.simple_pager);
        subContent = rootView.findViewById(R.id.spring_refresh_sub_content);
        moreLayout = rootView.findViewById(R.id.rl_more);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.simple_indicator_circle);
        styleGrid = (GridView) rootView.findViewById(R.id.grid);
        songRecycler = (RecyclerView) rootView.findViewById(R.id.spring_refresh_child_scroller);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        songRecycler.setLayoutManager(layoutManager);
        songAdapter = new MixedListAdapter((BaseFragmentActivity)getActivity(), null, 1, false, true, false);
        songAdapter.setEmptyText(getString(R.string.tip_mime_song));
        moreButton = rootView.findViewById(R.id.more);
        songRecycler.setAdapter(songAdapter);
        songAdapter.setRecyclerView(songRecycler);
        songAdapter.setRefreshListener(this);

        int width = getResources().getDisplayMetrics().widthPixels;
        // Height is 0.37333333 of the screen width; for example, 1080 px wide gives (int) 403.2 =
        // 403 px tall.
        bannerPager.setLayoutParams(new FrameLayout.LayoutParams(width, (int) (width * 0.37333333f)));
        bannerPager.setBackgroundResource(R.drawable.default_cover_banner);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(AlbumListActivity.newIntent(getActivity(), "class", 1));
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bannerAdapter = new BannerPagerAdapter();
        bannerPager.setAdapter(bannerAdapter);
        pageIndicator.setViewPager(bannerPager);

        stylesAdapter = new StylesAdapter();
        styleGrid.setAdapter(stylesAdapter);
        stylesAdapter.setClasses(Classis.getDefaults("label4"));
        styleGrid.setOnItemClickListener(this);

        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setRefreshing(true);

        // A launch count of 0 fetches banner pictures and albums (code 222). Otherwise both
        // sections are hidden and those requests wait for a pull-to-refresh.
        if (EvtaTiaApplication.getLaunchCount() == 0) {
            Api.getInstance().requestPicHots("2", false, MessageObj.obtain(mHandler, false));
            Api.getInstance().requestAlbumList(true, "recomm", 1, "", 0, MessageObj.obtain(mHandler, 222, 0));
        } else {
            subContent.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
        }
        loadSongs(true, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only grid taps are handled. The Classis travels as the "Item" extra, and type "other"
        // opens a different screen from every other type.
        if (parent instanceof GridView) {
            Classis style = (Classis) parent.getAdapter().getItem(position);
            if ("other".equals(style.getType()))
                startActivity(new Intent(getActivity(), SongOtherActivity.class).putExtra("Item", style));
            else startActivity(new Intent(getActivity(), SongAddActivity.class).putExtra("Item", style));
        }
    }

    @Override
    public void onLoad() {
        loadSongs(false, false);
    }

    @Override
    public void onRefresh() {
        // Passes an empty cursor and arg2 0, so the reply is added as a fresh first page.
        loadSongs(false, true);
        // Unlike onViewCreated, these requests run whatever the launch count, even when their
        // sections are hidden.
        if (checkNetwork(true)) {
            Api.getInstance().requestPicHots("2", false, MessageObj.obtain(mHandler, false));
            Api.getInstance().requestAlbumList(false, "recomm", 1, "", 0, MessageObj.obtain(mHandler, 222, 0));
        } else swipeRefresh.setRefreshing(false);
    }

    /**
     * Only loadingProgress goes to the API call. The refresh flag picks both the cursor and the
     * arg2 value (0 for refresh, 1 for append) that the handler passes on to addScores. Without a
     * network nothing is requested, and the empty text becomes the connection error.
     */
    private void loadSongs(boolean loadingProgress, boolean refresh) {
        if (checkNetwork(true)) {
            // This local variable shadows the field, so a refresh never clears the stored cursor;
            // only a reply updates it.
            String lastId = refresh ? "" : this.lastId;
            songAdapter.setEmptyText(getString(R.string.has_nothing));
            Api.getInstance().requestSongList(loadingProgress, "recomm", null, null, null, null, 1,
                    lastId, pageSize, MessageObj.obtain(mHandler, 111, refresh ? 0 : 1));
        } else {
            if (songAdapter != null)
                songAdapter.setEmptyText(getString(R.string.connected_error));
        }
    }

    /**
     * Parses a raw JSON reply with ScoreListItem.parse and adds its items. The adapter's finished
     * flag is set to whether data arrived; for example, a non-empty reply moves page from 1 to 2,
     * and an empty one sets page to -1.
     */
    private void newOldScoreList(Message msg) {
        if (msg.what == 1) {
            if (msg.obj instanceof MessageObj.Msg) {
                String json = ((MessageObj.Msg) msg.obj).result;
                LogUtil.logError("newOldScoreList__________________");
                LogUtil.logError(json);
                boolean finished = false;
                BaseList<ScoreListItem> ret = ScoreListItem.parse(json);
                if (ret != null && !ListUtils.isEmpty(ret.getData())) {
                    finished = true;
                    List<ScoreListItem> result = ret.getData();
                    if (songAdapter != null)
                        songAdapter.addScores(result, (msg.arg2 == 0));
                }

                if (finished) {
                    page += 1;
                } else page = -1;

                songAdapter.setFinished(finished);
                songAdapter.clearItems();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setActivityTitle("曲谱");
            getActivityHost().searchButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_search:
                startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("Type", 1));
                break;
        }
    }

    private Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after detaching are ignored entirely, including the spinner
            // stop.
            if (!isDetached()) {
                switch (msg.arg1) {
                    // recommended albums
                    case 222:
                        if (msg.what == 1) {
                            APIData<List<Album>> apiResult = (APIData<List<Album>>) Api.isHttpResponseSuccess(
                                    new TypeToken<APIData<List<Album>>>() {
                                    }.getType(), msg);
                            if (apiResult != null) {
                                List<Album> albumsList = apiResult.data;
                                // Albums go into the same adapter as the scores; clearItems
                                // follows each data change here and in the score branches.
                                songAdapter.setAlbums(albumsList);
                                songAdapter.clearItems();
                            }
                        }
                        break;

                    // recommended song list page
                    case 111:
                        if (msg.what == 1) {
                            APIData<ApiDataList<ScoreListItem>> apiResult = (APIData<ApiDataList<ScoreListItem>>)
                                    Api.isHttpResponseSuccess(
                                            new TypeToken<APIData<ApiDataList<ScoreListItem>>>() {
                                            }.getType(), msg);
                            // A null reply leaves the previous lastId and the list as they were.
                            if (apiResult != null && apiResult.getData() != null) {
                                List<ScoreListItem> list = apiResult.getData().getList();
                                lastId = apiResult.getData().getLast_id();
                                if (songAdapter != null)
                                    songAdapter.addScores(list, (msg.arg2 == 0));
                            }
                            // Decided from lastId after the update: "0" gives setFinished(false),
                            // and any other value, including null or an unchanged older cursor,
                            // gives true.
                            songAdapter.setFinished(!"0".equals(lastId));
                            songAdapter.clearItems();
                        } else {
                            // A reply whose what is not 1 marks the footer as failed and leaves
                            // the list as it is.
                            songAdapter.showFooterFailed();
                        }
                        break;
                    case 13:
                        newOldScoreList(msg);
                        break;
                    // The banner requests pass no numeric code to MessageObj.obtain, and any arg1
                    // not matched above is parsed here as PicHots.
                    default:
                        PicHots pics = Api.isHttpResponseSuccess(getActivity(), PicHots.class, msg);
                        if (bannerPager != null && pics != null) {
                            bannerAdapter.setPics(pics.getPicture());
                        }
                        break;
                }
                // Runs after every handled reply, so whichever request finishes first stops the
                // spinner.
                if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
            }
        }

    };
}
