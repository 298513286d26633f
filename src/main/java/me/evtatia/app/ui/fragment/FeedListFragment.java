/*
 * Shows a paged, pull-to-refresh feed in a RecyclerView, optionally with one embedded
 * advertisement and, in column mode, inline video playback. Arguments read in onCreate pick the
 * url, user, tag, index and modes; onCreateView builds the adapter and starts the first load.
 * Network replies come back through messageHandler to WrhHandleMessage, which dispatches on arg1:
 * 1 for feed pages, 2 for start info carrying ads, 11 for hot pictures. lastId is the paging
 * cursor shared by loadData and the handler, and player state comes from a service bound in
 * onCreate and unbound in onDetach.
 */
package me.evtatia.app.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.calmetro.evtatia.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.FeedItemRemovedEvent;
import me.evtatia.app.event.UpdateCountEvent;
import me.evtatia.app.interfaces.PlaybackMarker;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.AdvertisementType;
import me.evtatia.app.model.FeedSimpleInfo;
import me.evtatia.app.model.PairMode;
import me.evtatia.app.model.PicHots;
import me.evtatia.app.model.Start;
import me.evtatia.app.net.Api;
import me.evtatia.app.service.EvtaTiaPlayerService;
import me.evtatia.app.service.MusicPlayer;
import me.evtatia.app.service.PlayerConnector;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.FeedColumnAdapter;
import me.evtatia.app.ui.adapter.FeedRecyclerAdapter;
import me.evtatia.app.ui.adapter.holder.FeedViewHolder;
import me.evtatia.app.util.MessageListener;
import me.evtatia.app.util.WeakHandler;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.LocationHelper;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class FeedListFragment extends Fragment implements MessageListener, MusicPlayer.PlaybackListener, OnRefreshListener {
    /**
     * Static, so it is shared by every instance and replaced by each newFeedInstance or
     * newTagFeedInstance call.
     */
    protected static PlaybackMarker feedListener;
    protected FeedRecyclerAdapter adapter;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Paging cursor: empty asks for the first page, later it holds the server's last_id, and "0"
     * makes setFinished receive false.
     */
    protected String lastId = "";
    protected String url;
    protected boolean showAdvertisement;
    protected boolean showColumns;
    protected View divider;
    public SwipeRefreshLayout refreshLayout = null;
    protected String tag = null;
    protected long uid = 0;
    protected List<AdvertisementType> adList = new ArrayList<>();
    /**
     * Target of every request; loadData, onCreateView and onRefresh tag their messages so
     * WrhHandleMessage can tell them apart.
     */
    protected WeakHandler<FeedListFragment> messageHandler = new WeakHandler<>(this);
    protected boolean hasLoaded = false;
    List<PairMode> params = new ArrayList<>();
    protected AdvertisementType[] ads;
    protected Start startInfo;
    /**
     * Static like feedListener; onStateChanged dereferences it without a check, so
     * setActivityBridge must be called before playback changes state.
     */
    private static ActivityBridgeFragment activityBridge;
    private TextView tipsView;
    private int index;
    private PlayerConnector playerManager;
    private MusicPlayer playerControls;
    private String videoUrlOne = "http://ht-mobile.cdn.turner.com/nba/big/teams/kings/2014/12/12/HollinsGlassmov-3462827_8382664.mp4";
    private String videoUrlTwo = "http://ht-mobile.cdn.turner.com/nba/big/teams/kings/2014/12/12/VivekSilverIndiamov-3462702_8380205.mp4";

    @Override
    public void WrhHandleMessage(Message msg) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // A feed reply counts only when what is 1; any other value, and any parse or adapter
        // exception, shows the failed footer instead.
        if (msg.arg1 == 1) {
            try {
                if (msg.what == 1) {
                    APIData<List<FeedSimpleInfo>> data = new Gson().fromJson(msg.obj.toString(), new TypeToken<APIData<List<FeedSimpleInfo>>>() {
                    }.getType());

                    if (data != null) {
                        List<FeedSimpleInfo> feeds = data.getData();

                        // The cursor moves and feeds are stored only on result 1; setFeeds gets
                        // true when arg2 is 1, and loadData passes 1 as the third ApiCallBack
                        // argument for a fresh load and 2 for paging.
                        if (data.getResult() == 1) {
                            lastId = data.last_id;
                            adapter.setFeeds(feeds, msg.arg2 == 1);
                        }
                    }
                    adapter.setFinished(!"0".equals(lastId));
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.showFooterFailed();
                }
            } catch (Exception e) {
                adapter.showFooterFailed();
            }
        } else if (msg.arg1 == 2) {// start
            if (msg.what == 1) {
                startInfo = (Start) Api.isHttpResponseSuccess(getActivity(), Start.class, msg);

                // The ad list is rebuilt on every start reply, so a reply without ads clears
                // earlier ones; with showAdvertisement on and three embedded ads, only ads[0] is
                // shown.
                adList.clear();
                if (startInfo != null && startInfo.getAd() != null) {
                    ads = startInfo.getAd().getEmbed();

                    if (showAdvertisement) {
                        if (ads != null && ads.length > 0) {
                            adList.add(ads[0]);
                        }
                    }
                }
                adapter.updateAds(adList);
                adapter.notifyDataSetChanged();
            }
        } else if (msg.arg1 == 11) {
            // Hot pictures are applied only when the adapter exists and the reply parsed;
            // otherwise the adapter is left unchanged.
            PicHots picHot = (PicHots) Api.isHttpResponseSuccess(getActivity(), PicHots.class, msg);
            if (adapter != null && picHot != null) {
                adapter.setHotPics(picHot.getPicture());
            }
        }
        updateEmptyTips();
    }

    /**
     * Packs the arguments read back in onCreate; showTeacher is stored under "show_columns" and so
     * switches on column mode with the video player.
     */
    public static Fragment newFeedInstance(String url, long uid, int index, boolean showTeacher, boolean showAd, PlaybackMarker listener) {
        FeedListFragment fragment = new FeedListFragment();

        Bundle args = new Bundle();

        args.putString("url", url);
        args.putLong("uid", uid);
        args.putInt("index", index);
        args.putBoolean("show_columns", showTeacher);
        args.putBoolean("advertisement_show", showAd);
        fragment.setArguments(args);
        feedListener = listener;

        return fragment;
    }

    public static Fragment newTagFeedInstance(String tag, long uid, PlaybackMarker listener) {
        FeedListFragment fragment = new FeedListFragment();

        Bundle args = new Bundle();
        args.putString("url", "feeds/tag");
        args.putLong("uid", uid);
        args.putString("tag", tag);
        fragment.setArguments(args);

        feedListener = listener;

        return fragment;
    }

    /**
     * Leaves uid at 0 and feedListener untouched, unlike newTagFeedInstance.
     */
    public static Fragment newTagInstance(String tag) {
        FeedListFragment fragment = new FeedListFragment();

        Bundle args = new Bundle();
        args.putString("tag", tag);
        args.putString("url", "feeds/tag");
        fragment.setArguments(args);

        return fragment;
    }

    public void setActivityBridge(ActivityBridgeFragment activityBridge) {
        FeedListFragment.activityBridge = activityBridge;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.layout_base_recycler, container, false);
        divider = contentView.findViewById(R.id.divider);

        tipsView = (TextView) contentView.findViewById(R.id.tips);

        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.spring_refresh_content);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Column mode also asks for six hot pictures, tagged 11, and plays videos from items,
        // while the other mode uses a plain FeedRecyclerAdapter; showColumns is already set
        // because onCreate runs before onCreateView.
        if (showColumns) {
            Api.getInstance().requestPicHots("6", false, MessageObj.obtain(messageHandler, 11, 0, false));

            FeedColumnAdapter columnAdapter = new FeedColumnAdapter((BaseFragmentActivity) getActivity(), recyclerView, this);
            columnAdapter.setActionListener(new FeedViewHolder.ItemActionListener<FeedColumnAdapter>() {
                @Override
                public void onAction(FeedColumnAdapter adapter, View v) {
                    // Playback is attempted only once the service is bound and ready and onBound
                    // has supplied playerControls; otherwise a toast reports the failure.
                    if (playerManager != null && playerControls != null && playerManager.isBound() && playerManager.isReady()) {
                        ViewAnimator temp = ((ViewAnimator) v);

                        // Only the animator's first child with a Bundle tag carrying the "src" Uri
                        // acts; any other state of the item is ignored.
                        if (temp.getDisplayedChild() == 0 && v.getTag() instanceof Bundle) {
                            Bundle bundle = (Bundle) v.getTag();
                            Uri uri = (Uri) bundle.getParcelable("src");

                            // 判断是否是同一个视频
                            if (playerControls.isSourceUri(uri)) {
                                // For the same source, a selected view pauses if playing, while an
                                // unselected one resumes only from paused or completed; a
                                // different source replaces the current video with the item's
                                // extras.
                                if (temp.getCurrentView().isSelected()) {
                                    // 同一项，如果正在播放则暂停
                                    if (playerControls.isPlaying()) {
                                        playerControls.pause(false);
                                    }
                                } else if (playerControls.isPaused() || playerControls.isCompleted()) {
                                    // 同一项，如果是暂停或播放完毕,则继续播放
                                    playerControls.play(false);
                                }
                            } else {
                                // 不同视频，则加载新的视频播放
                                playerManager.playWithExtras(FeedListFragment.this, bundle);
                            }
                        }
                    } else {
                        EvtaTiaUtils.toast(getContext(), "播放连接失败");
                    }
                }
            });
            adapter = columnAdapter;
        } else {
            adapter = new FeedRecyclerAdapter((BaseFragmentActivity) getActivity(), recyclerView, this);
        }
        recyclerView.setAdapter(adapter);

        // The first load runs only when the new adapter reports no items.
        if (adapter.getItemCount() <= 0) {
            loadData(true);
        }

        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration spans onCreate to onDestroy, so the onEvent handlers can run whenever the
        // fragment exists.
        EvtaTiaApplication.getEventBus().register(this);

        if (getArguments() != null) {
            showAdvertisement = getArguments().getBoolean("advertisement_show", showAdvertisement);
            showColumns = getArguments().getBoolean("show_columns", showColumns);
            index = getArguments().getInt("index");
            uid = getArguments().getLong("uid");
            // A url set before onCreate is kept; only an empty one is replaced by the argument.
            if (TextUtils.isEmpty(url)) {
                url = getArguments().getString("url");
            }
            tag = getArguments().getString("tag");
        }

        playerManager = PlayerConnector.newInstance(getActivity());
        // The player is wired only in column mode, where adapter is a FeedColumnAdapter; in list
        // mode playerControls stays null, so onStateChanged and onStart do nothing.
        playerManager.bindService(new PlayerConnector.PlayerBindListener() {
            @Override
            public void onBound(EvtaTiaPlayerService service) {
                if (showColumns) {
                    ((FeedColumnAdapter) adapter).setService(playerControls = service.player);
                    playerManager.addListener(FeedListFragment.this);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        EvtaTiaApplication.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStateChanged(int playerState) {
        // Each player state change redraws all items so their play state matches the player.
        if (playerControls != null) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // The host's action-bar state follows playback: View.VISIBLE while playing, View.GONE
            // otherwise.
            activityBridge.setActivityMode(playerControls.isPlaying() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onProgressUpdate(boolean isPlaying, boolean isBuffering, String cur, String dur, int progress, int duration, boolean isLoading) {

    }

    @Override
    public void onPositionChanged(long position) {

    }

    @Override
    public void onStart() {
        super.onStart();

        // Redraws on return to the screen, but only when a player is connected, so item play
        // states reflect changes made while stopped.
        if (adapter != null && playerControls != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        // Releases the binding made in onCreate.
        playerManager.unbindService();
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the first page, which also requests start info, and refetches
        // hot pictures even outside column mode.
        loadData(true);
        Api.getInstance().requestPicHots("6", false, MessageObj.obtain(messageHandler, 11, 0, false));
    }

    @Override
    public void onLoad() {
        loadData(false);
    }

    /**
     * Rebuilds params on each call from uid, the cursor, coordinates when LocationHelper has a
     * location, and the tag when set; with uid 7, an empty cursor, no location and tag "news" it
     * sends uid=7, last_id= and tag=news.
     */
    protected synchronized void loadData(boolean fresh) {
        if (fresh) {
            lastId = "";
        }

        params = new ArrayList<>();
        params.add(new PairMode("uid", String.valueOf(uid)));
        params.add(new PairMode("last_id", lastId));
        if (LocationHelper.getLocation() != null) {
            params.add(new PairMode("latitude", LocationHelper.getLocation().getLatitude() + ""));
            params.add(new PairMode("longitude", LocationHelper.getLocation().getLongitude() + ""));
        }
        if (!TextUtils.isEmpty(tag)) {
            params.add(new PairMode("tag", tag));
        }
        Api.getInstance().get(url, params, new Api.ApiCallBack(messageHandler, 1, fresh ? 1 : 2));
        // Start info, which carries the ads, is requested only with a fresh load and comes back
        // tagged 2.
        if (fresh) {
            Api.getInstance().start("1", 0.0, 0.0, null, false, MessageObj.obtain(messageHandler, 2, 0));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws and recomputes the tips on each resume once the view exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateEmptyTips();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && adapter != null) {
            adapter.notifyDataSetChanged();
            updateEmptyTips();
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void updateEmptyTips() {
        if (tipsView != null && adapter != null) {
            try {
                // The tips view is visible only when the adapter has no items.
                tipsView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                // Search screens always get the search tip; otherwise only index 2 (the follow tab)
                // gets a specific text and any other index keeps the layout's text.
                if (this instanceof SearchFragment) {
                    tipsView.setText(getString(R.string.search_empty_tips));
                } else {
                    switch (index) {
                        case 2:
                            tipsView.setText(getString(R.string.feed_no_follow_tips));
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    @Subscribe
    public void onEvent(FeedItemRemovedEvent event) {
        // Only a successful removal that is not a favourite removes the item by id.
        if (event != null && event.isSuccess()) {
            if (!event.isFavorite()) {
                adapter.removeFeed(event.getId());
            }
        }
    }

    @Subscribe
    public void onEvent(UpdateCountEvent event) {
        if (event != null) {
            adapter.onUpdateCount(event);
        }
    }
}
