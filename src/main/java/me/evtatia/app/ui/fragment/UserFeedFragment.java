/*
 * Lists one user's feed posts in a RecyclerView, fetched page by page from a configurable endpoint
 * with uid and last_id parameters. loadFeeds sends the request, and the reply comes back through a
 * WeakHandler to WrhHandleMessage. That method hands the items to FeedRecyclerAdapter, keeps the
 * server's last_id for the next page and toggles an empty-list tip. When placed under a
 * PullToZoomScrollView via setZoomView, the fragment turns off its own swipe refresh and lets the
 * host intercept touches only while the list sits at its very top. Event-bus events remove feeds,
 * update counts or force a reload.
 */
package me.evtatia.app.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.FeedItemRemovedEvent;
import me.evtatia.app.event.UpdateCountEvent;
import me.evtatia.app.event.UpdateProfileEvent;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.FeedSimpleInfo;
import me.evtatia.app.model.PairMode;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.FeedRecyclerAdapter;
import me.evtatia.app.ui.widget.PullToZoomScrollView;
import me.evtatia.app.util.MessageListener;
import me.evtatia.app.util.WeakHandler;
import me.evtatia.app.utils.ScrollUpCompat;
import me.evtatia.app.widget.ISpringInterface;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class UserFeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MessageListener, ISpringInterface, OnRefreshListener {

    /**
     * Endpoint path; replaced by the url argument whenever arguments exist.
     */
    protected String url = "feeds/his";

    private RecyclerView recyclerView;
    protected FeedRecyclerAdapter adapter;
    /**
     * Kept as text for the query parameters; lastId is "-1" for the first page and otherwise the
     * last_id the server sent with the previous page.
     */
    protected String uid = "";
    protected String lastId = null;
    private TextView tipView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Cleared by setZoomView and read only in onCreateView, so setZoomView must be called before
     * the view is created to have an effect.
     */
    private boolean refreshEnabled = true;
    public WeakReference<View> zoomViewRef;

    /**
     * Requests post their replies here, and the fragment, as its MessageListener, receives them in
     * WrhHandleMessage.
     */
    private WeakHandler<UserFeedFragment> handler = new WeakHandler<>(this);

    /**
     * A null view is ignored. The view is held weakly, and later code casts it to
     * PullToZoomScrollView. Returns this so the call can be chained after newInstance.
     */
    public UserFeedFragment setZoomView(View zoomView) {
        if (zoomView != null) {
            this.zoomViewRef = new WeakReference<>(zoomView);
            this.refreshEnabled = false;
        }
        return this;
    }

    /**
     * uid is stored as a string argument; loadArguments reads both values back in onCreateView.
     */
    public static UserFeedFragment newInstance(String url, long uid) {
        UserFeedFragment fragment = new UserFeedFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("uid", "" + uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvtaTiaApplication.getEventBus().register(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this page becomes visible, it registers itself with the host as its
        // ISpringInterface.
        if (isVisibleToUser && zoomViewRef != null) {
            ((PullToZoomScrollView) zoomViewRef.get()).setSpringInterface(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mime, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Disabled when a zoom host handles the pull gesture.
        refreshLayout.setEnabled(refreshEnabled);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        tipView = (TextView) view.findViewById(R.id.tip);
        tipView.setText(getText(R.string.empty_list_tips));
        // Keeps the host's touch interception in step with the list: off while dragging or
        // settling so the list keeps the gesture, and recomputed after each scroll step and when
        // scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateTouchIntercept();


            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        updateTouchIntercept();
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (zoomViewRef != null && zoomViewRef.get() != null) {
                            ((PullToZoomScrollView) (zoomViewRef.get())).setInterceptTouchEvent(false);
                        }
                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (zoomViewRef != null && zoomViewRef.get() != null) {
                            ((PullToZoomScrollView) (zoomViewRef.get())).setInterceptTouchEvent(false);
                        }
                        break;
                }
            }


        });
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Arguments must be loaded before loadFeeds, which reads url and uid.
        loadArguments();
        adapter = new FeedRecyclerAdapter((BaseFragmentActivity) getActivity(), recyclerView, this);
        recyclerView.setAdapter(adapter);
        loadFeeds(true);
        return view;
    }


    /**
     * Lets the host intercept only when position 0 is the first visible item and its top edge is
     * at 0. Example: a first item scrolled up by 5 pixels has a top of -5, so interception stays
     * off.
     */
    public void updateTouchIntercept() {
        if (zoomViewRef != null && zoomViewRef.get() != null) {


            boolean flag = false;
            LinearLayoutManager layoutManager1 = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager1 != null) {
                if (layoutManager1.findViewByPosition(layoutManager1.findFirstVisibleItemPosition()) != null) {
                    boolean flag1 = layoutManager1.findViewByPosition(layoutManager1.findFirstVisibleItemPosition()).getTop() == 0;
                    boolean flag2 = layoutManager1.findFirstVisibleItemPosition() == 0;
                    if (flag1 && flag2) {
                        flag = true;
                    }
                }
            }
            ((PullToZoomScrollView) zoomViewRef.get()).setInterceptTouchEvent(flag);
        }
    }


    @Override
    public void WrhHandleMessage(Message msg) {
        // arg1 1 marks a feed reply and what 1 marks success; setFeeds is told whether arg2 is 1,
        // the refresh marker that loadFeeds sets.
        if (msg.arg1 == 1) {
            if (msg.what == 1) {
                Type t = new TypeToken<APIData<List<FeedSimpleInfo>>>() {
                }.getType();
                APIData<List<FeedSimpleInfo>> data = Api.isHttpResponseSuccess(t, msg);
                if (data != null && data.data != null) {
                    adapter.setFeeds(data.data, msg.arg2 == 1);
                    lastId = data.last_id;

                }
                // The finished flag comes from comparing the latest lastId with "0"; a reply
                // without data leaves lastId at its earlier value.
                adapter.setFinished(!"0".equals(lastId));
                adapter.notifyDataSetChanged();
            } else {
                adapter.showFooterFailed();
            }

        }
        // Runs for every message, failures included, so the spinner stops and the empty tip
        // follows the adapter's current item count.
        refreshLayout.setRefreshing(false);
        if (adapter == null || adapter.getItemCount() == 0) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }


    }

    @Override
    public void onRefresh() {
        loadFeeds(true);
    }

    @Override
    public void onLoad() {
        loadFeeds(false);
    }

    LinearLayoutManager layoutManager;
    List<PairMode> params = new ArrayList<>();

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getString("uid");
            url = bundle.getString("url");
        }
    }

    /**
     * A refresh resets lastId to "-1". The parameter list is rebuilt on each call, so nothing
     * carries over from an earlier page, and last_id is left out only while lastId is null. The
     * callback carries 1 plus the refresh flag as 1 or 2, which WrhHandleMessage checks.
     */
    protected void loadFeeds(boolean refresh) {
        if (refresh) {
            lastId = "-1";
        }
        params = new ArrayList<>();
        params.add(new PairMode("uid", String.valueOf(uid)));
        if (lastId != null) {
            params.add(new PairMode("last_id", lastId));
        }


        Api.getInstance().get(url, params, new Api.ApiCallBack(handler, 1, refresh ? 1 : 2));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EvtaTiaApplication.getEventBus().unregister(this);
    }

    @Subscribe
    public void onEvent(FeedItemRemovedEvent event) {
        // Only successful removals of non-favorite items are taken out of the list.
        if (event != null && event.isSuccess() && !event.isFavorite()) {
            adapter.removeFeed(event.getId());
        }
    }

    @Subscribe
    public void onEvent(UpdateCountEvent event) {
        if (event != null) {
            adapter.onUpdateCount(event);
        }
    }

    @Subscribe
    public void onEvent(UpdateProfileEvent event) {
        if (event != null) {
            if (event instanceof UpdateProfileEvent) {
                if (event != null) {
                    // Reloads only when the event tag equals the runtime class name, so an
                    // instance of a subclass answers to the subclass's name, not this class's.
                    if (this.getClass().getName().equals(event.getTag())) {
                        loadFeeds(true);
                    }
                }
            }

        }
    }

    @Override
    public boolean canChildScrollUp() {
        // Reports whether the list can still scroll up, using ScrollUpCompat on the RecyclerView.
        return ScrollUpCompat.canChildScrollUp(recyclerView);
    }
}
