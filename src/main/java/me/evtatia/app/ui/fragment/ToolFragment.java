/*
 * Shows a recommendations screen as one RecyclerView driven by DiscoveryAdapter. Three
 * asynchronous Api requests fill it, and their replies meet in one Handler: a banner request
 * tagged 1, an album, user and goods request tagged 112, and a paged feed request tagged 111. Pull
 * to refresh repeats all three from the first page, while the adapter's onLoad asks for the next
 * feed page with the stored last_id cursor. A bound player service lets taps on a row's play
 * control start, pause or resume playback, and each playback state change redraws the list. The
 * fragment listens on the event bus for count updates between onCreate and onDestroy.
 */
package me.evtatia.app.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.UpdateCountEvent;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.DiscoveryRecommend;
import me.evtatia.app.model.FeedSimpleInfo;
import me.evtatia.app.model.PicHots;
import me.evtatia.app.net.Api;
import me.evtatia.app.service.EvtaTiaPlayerService;
import me.evtatia.app.service.MusicPlayer;
import me.evtatia.app.service.PlayerConnector;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.DiscoveryAdapter;
import me.evtatia.app.ui.adapter.holder.FeedViewHolder;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class ToolFragment extends ActivityBridgeFragment implements MusicPlayer.PlaybackListener,
        FeedViewHolder.ItemActionListener<DiscoveryAdapter>, OnRefreshListener {

    private static ActivityBridgeFragment feedFragment;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Paging cursor: empty for the first page, then the last_id of the latest feed reply, which
     * onLoad sends back.
     */
    private String lastId = "";
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DiscoveryAdapter discoveryAdapter;
    private MusicPlayer playerService;
    private PlayerConnector playerServiceManager;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Resets the shared activity title each time this fragment is shown again.
        if(!hidden){
            setActivityTitle("推荐");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so UpdateCountEvent reaches onEvent for
        // the fragment's whole lifetime.
        EvtaTiaApplication.getEventBus().register(this);
        playerServiceManager = PlayerConnector.newInstance(getActivity());
        // Binding is asynchronous; onBound hands the player to the adapter and to this fragment,
        // then subscribes for playback callbacks.
        playerServiceManager.bindService(new PlayerConnector.PlayerBindListener() {
            @Override
            public void onBound(EvtaTiaPlayerService playerService) {
                discoveryAdapter.setService(ToolFragment.this.playerService = playerService.player);
                playerServiceManager.addListener(ToolFragment.this);
            }
        });
        setActivityTitle("推荐");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_discovery, container, false);
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.spring_refresh_content);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutManager = new LinearLayoutManager(recyclerView.getContext(), OrientationHelper
                .VERTICAL, false);
        // The layout manager recycles its child views when the RecyclerView leaves the window.
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        discoveryAdapter = new DiscoveryAdapter((BaseFragmentActivity) getActivity(), recyclerView);
        recyclerView.setAdapter(discoveryAdapter);
        // The adapter gets both listeners: the refresh one for onLoad and onRefresh, and the feed
        // one for onAction taps on play controls.
        discoveryAdapter.setRefreshListener(this);
        discoveryAdapter.setFeedListener(this);
        refreshLayout.setOnRefreshListener(this);
        // The spinner shows now; the first of the three replies turns it off.
        refreshLayout.setRefreshing(true);
        /** banner图 */
        Api.getInstance().requestPicHots("6", false, MessageObj.obtain
                (handler, 1, 0, false));
        /** 推荐专辑和用户 */
        Api.getInstance().requestRecommendAbory(true, MessageObj.obtain(handler, 112, 0));
        // Starts from the empty lastId; arg2 0 marks this as a first page.
        Api.getInstance().requestFeedRecommend(true, lastId, MessageObj.obtain(handler, 111, 0));
    }

    @SuppressWarnings("All")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies arriving after detachment are dropped without touching views.
            if (!isDetached()) {
                // Routed by the tag in arg1; within each case, what 1 marks a successful reply.
                switch (msg.arg1) {
                    case 112:
                        if (msg.what == 1) {
                            APIData<DiscoveryRecommend> apiData = (APIData<DiscoveryRecommend>)
                                    Api.isHttpResponseSuccess(new TypeToken<APIData<DiscoveryRecommend>>(){}.getType(), msg);
                            // Fills three adapter lists and redraws once; a failed reply or null
                            // data leaves the previous lists.
                            if (apiData != null && apiData.getData() != null) {
                                DiscoveryRecommend recommends = apiData.getData();
                                discoveryAdapter.setAlbums(recommends.getAlbum_list());
                                discoveryAdapter.setUserInfos(recommends.getUser_list());
                                discoveryAdapter.setRecommendGoods(recommends.getGoods_list());
                                discoveryAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 1:
                        if (msg.what == 1) {
                            PicHots pichots = (PicHots) Api.isHttpResponseSuccess(getActivity(),
                                    PicHots.class, msg);
                            // A null PicHots keeps the current banner.
                            if (pichots != null) {
                                discoveryAdapter.setPicHots(pichots.getPicture());
                            }
                        }
                        break;
                    case 111:
                        if (msg.what == 1) {
                            APIData<List<FeedSimpleInfo>> apiData = (APIData<List<FeedSimpleInfo>>)
                                    Api.isHttpResponseSuccess(new TypeToken<APIData<List<FeedSimpleInfo>>>(){}.getType(), msg);
                            if (apiData != null) {
                                if (apiData.getData() != null) {
                                    // arg2 0 (first load and refresh) passes true to setFeeds, and
                                    // arg2 1 (onLoad) passes false.
                                    discoveryAdapter.setFeeds(apiData.getData(), msg.arg2 == 0);
                                }
                                // The cursor is taken even when data is null, so the next onLoad
                                // uses whatever last_id the reply carried.
                                lastId = apiData.last_id;
                            }
                            discoveryAdapter.setFinished(!"0".equals(lastId));
                            discoveryAdapter.notifyDataSetChanged();
                        } else {
                            // A failed page shows the footer's failure state instead of changing
                            // the list.
                            discoveryAdapter.showFooterFailed();
                        }
                        break;
                }
                // Any reply, successful or not, stops the spinner, so it stops when the first of
                // the three arrives.
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Mirrors the registration in onCreate.
        EvtaTiaApplication.getEventBus().unregister(this);
        // Bound in onCreate: the listener and the binding are let go here.
        playerServiceManager.removeListener(this);
        playerServiceManager.unbindService();
        super.onDestroy();
    }

    @Override
    public void onLoad() {
        // Requests the next page from the saved cursor, tagged with arg2 1 so the handler passes
        // false to setFeeds.
        Api.getInstance().requestFeedRecommend(false, lastId, MessageObj.obtain(handler, 111, 1));
    }

    @Override
    public void onRefresh() {
        // Refresh restarts paging with an empty cursor rather than lastId; when checkNetwork(true)
        // fails, no request goes out and the spinner is stopped here.
        if (checkNetwork(true)) {
            Api.getInstance().requestPicHots("6", false, MessageObj.obtain
                    (handler, 1, 0));
            Api.getInstance().requestRecommendAbory(false, MessageObj.obtain(handler, 112, 0));
            Api.getInstance().requestFeedRecommend(false, "", MessageObj.obtain(handler, 111, 0));
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws the rows on each start, but only once the player is bound.
        if (discoveryAdapter != null && playerService != null) {
            discoveryAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onStateChanged(int playbackState) {
        // Ignored until bound; each playback state change redraws every row.
        if (playerService != null) {
            if (discoveryAdapter != null) {
                discoveryAdapter.notifyDataSetChanged();
            }
            if (feedFragment != null) {
                int visibility = playerService.isPlaying() ? View.VISIBLE : View.GONE;
                feedFragment.setActivityMode(visibility);
            }
        }
    }

    @Override
    public void onProgressUpdate(boolean duration, boolean updateQualityBtn, String nowTime, String perError, int pergress, int playDelay, boolean remoteRealPlay) {

    }

    @Override
    public void onPositionChanged(long position) {

    }

    @Subscribe
    public void onEvent(UpdateCountEvent event){
        // Forwards count changes from the bus to the adapter; null events are ignored.
        if(event!=null) {
            discoveryAdapter.updateCount(event);
        }
    }

    @Override
    public void onAction(DiscoveryAdapter feedBaseAdapter, View item) {

        // Playback needs the connector bound and ready and the player received; otherwise only a
        // toast is shown.
        if (playerServiceManager != null && playerService != null
                && playerServiceManager.isBound() && playerServiceManager.isReady()) {

            ViewAnimator controls = (ViewAnimator) item;
            // Only the first child of the ViewAnimator reacts; when any other child is displayed,
            // the tap is ignored.
            if (controls.getDisplayedChild() != 0) {
                return;
            }
            // The row's tag must be a Bundle whose src entry is the source Uri; rows tagged
            // otherwise do nothing.
            if (item.getTag() instanceof Bundle) {
                Bundle extras = (Bundle) item.getTag();
                Uri source = extras.getParcelable("src");
                // Same source as the player: a selected control pauses if playing, and an
                // unselected one resumes if paused or completed. So tapping the selected control
                // of a playing row pauses it, and tapping the unselected control of a paused row
                // resumes it.
                if (playerService.isSourceUri(source)) {
                    if (controls.getCurrentView().isSelected()) {
                        if (playerService.isPlaying()) {
                            playerService.pause(false);
                        }
                    } else {
                        if (playerService.isPaused() || playerService.isCompleted()) {
                            playerService.play(false);
                        }
                    }
                } else {
                    // A different source starts playback from the row's extras.
                    playerServiceManager.playWithExtras(this, extras);
                }
            }
        } else {
            EvtaTiaUtils.toast(getContext(),"播放连接失败");
        }
    }
}
