/*
 * Shows a user's works in a RecyclerView, fetched in pages of 20 through Api.requestRecordList
 * with a last_id cursor, and can sit inside a PullToZoomScrollView. When setScrollView supplies
 * that outer view, the fragment's own swipe refresh is disabled and paging comes through onLoad
 * instead of loadMore. In that case, scroll callbacks let the outer view intercept touches only
 * while the list rests at its very top. Replies land in responseHandler, which replaces or appends
 * items, updates the cursor and toggles the empty tip. Bus events clear and reload the list when
 * the profile changes, and count events are passed on to the adapter.
 */
package me.evtatia.app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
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

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.adapter.OnLoadMoreListener;
import me.evtatia.app.event.UpdateCountEvent;
import me.evtatia.app.event.UpdateProfileEvent;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.WorkInfo;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.WorkGridAdapter;
import me.evtatia.app.ui.widget.PullToZoomScrollView;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.utils.ScrollUpCompat;
import me.evtatia.app.widget.ISpringInterface;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class WorkListFragment extends Fragment implements OnLoadMoreListener, ISpringInterface, OnRefreshListener {

    private WorkGridAdapter workAdapter;

    private LinearLayoutManager layoutManager;

    private RecyclerView recyclerView;

    private TextView tipView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * True when the uid argument equals the logged-in user's uid; it only selects the text of the
     * empty-list tip.
     */
    private boolean isSelf;

    /**
     * Optional outer PullToZoomScrollView, held weakly; whether it is set decides which callbacks
     * trigger requests.
     */
    public WeakReference<View> scrollView;


    private int pageSize = 20;

    private String userId;

    private String lastId;

    private boolean showPrice;

    /**
     * Both values go into the arguments bundle, the uid as a string, so they survive re-creation
     * and are read back in onViewCreated.
     */
    public static WorkListFragment newInstance(long uid, boolean showPrice) {
        WorkListFragment fragment = new WorkListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid + "");
        bundle.putBoolean("showPrice", showPrice);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Affects the swipe layout only if called before onViewCreated, because refreshEnabled is
     * applied there; a null view changes nothing.
     */
    public WorkListFragment setScrollView(View view) {
        if (view != null) {
            this.scrollView = new WeakReference<View>(view);
            this.refreshEnabled = false;
        }
        return this;
    }

    /**
     * Intercepts only when the first visible item is at position 0 and its top edge is exactly 0.
     * For example, a first item with top -5, or position 1 at the top, yields false. The cast
     * requires the outer view to be a PullToZoomScrollView.
     */
    public void updateInterceptTouch() {
        boolean intercept = false;
        if (scrollView != null && scrollView.get() != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                // An empty list reports first position -1, so findViewByPosition returns null and
                // intercept stays false.
                if (layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()) != null) {
                    boolean checkTop = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getTop() == 0;
                    boolean checkFirst = layoutManager.findFirstVisibleItemPosition() == 0;
                    if (checkTop && checkFirst) {
                        intercept = true;
                    }
                }
            }
            ((PullToZoomScrollView) scrollView.get()).setInterceptTouchEvent(intercept);
        }
    }

    public WorkListFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mime, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            showPrice = bundle.getBoolean("showPrice");
            userId = bundle.getString("uid");
        }
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setEnabled(refreshEnabled);
        refreshLayout.setOnRefreshListener(this);

        // The comparison is done on strings with the uid from the application; a missing uid
        // argument counts as someone else's list.
        isSelf = !TextUtils.isEmpty(userId) && userId.equalsIgnoreCase(EvtaTiaApplication.getInstance().getUid() + "");
        tipView = (TextView) view.findViewById(R.id.tip);
        tipView.setText(getText(isSelf ? R.string.tip_mime_work : R.string.tip_no_works));
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Rechecks on every scroll step, so interception switches on as soon as the list
                // reaches its top.
                updateInterceptTouch();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        updateInterceptTouch();
                        break;
                    // While the user drags or the list flings, the outer view must not take the
                    // touches; the idle state checks again.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (scrollView != null && scrollView.get() != null) {
                            ((PullToZoomScrollView) scrollView.get()).setInterceptTouchEvent(false);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (scrollView != null && scrollView.get() != null) {
                            ((PullToZoomScrollView) scrollView.get()).setInterceptTouchEvent(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // The cast requires the host activity to be a BaseFragmentActivity.
        workAdapter = new WorkGridAdapter((BaseFragmentActivity) getActivity(), recyclerView).setShowPrice(showPrice);
        recyclerView.setAdapter(workAdapter);
        workAdapter.setRefreshListener(this);
        // The first request starts from the beginning and is the only one flagged as firstLoad.
        requestWorks(true, true);
    }

    /**
     * Cleared by setScrollView and read once in onViewCreated to enable or disable the swipe
     * layout.
     */
    private boolean refreshEnabled = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, registers this fragment with the outer view as its spring
        // interface.
        if (isVisibleToUser && scrollView != null) {
            ((PullToZoomScrollView) scrollView.get()).setSpringInterface(WorkListFragment.this);
        }
    }


    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {

                // Messages with arg1 22 carry a ready list in obj, which is appended as it is.
                case 22:
                    List<WorkInfo> works = (List<WorkInfo>) msg.obj;
                    workAdapter.appendWorks(works);
                    break;

                // requestWorks passes 11 with 1 for a refresh or 2 for the next page, matching the
                // arg1 and arg2 tests here: 1 replaces through addWorks, 2 appends through
                // addMoreWorks.
                case 11:
                    if (msg.what == 1) {
                        Type type = new TypeToken<APIData<List<WorkInfo>>>() {
                        }.getType();
                        APIData<List<WorkInfo>> apiData = Api.isHttpResponseSuccess(type, msg);
                        if (apiData != null) {
                            List<WorkInfo> works1 = apiData.getData();
                            // The cursor is taken as it is, even when null.
                            lastId = apiData.last_id;
                            if (msg.arg2 == 1) {
                                workAdapter.addWorks(works1);
                            } else {
                                workAdapter.addMoreWorks(works1);
                            }
                        }
                    }
                    // Also runs after a failed reply, using the previous cursor; anything other
                    // than "0" is passed as true.
                    workAdapter.setFinished(!"0".equals(lastId));
                    break;
            }
            // 无论是什么, 总归要把 swipe 取消掉
            refreshLayout.setRefreshing(false);
            // The empty tip shows whenever the adapter holds no items after a reply.
            tipView.setVisibility(workAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    };

    private void requestWorks(boolean refresh, boolean firstLoad) {
        // A refresh sends an empty cursor; the next page sends the stored lastId.
        String last_id = refresh ? "" : lastId;
        Api.getInstance().requestRecordList(firstLoad, userId, pageSize, last_id, MessageObj.obtain(responseHandler, 11, refresh ? 1 : 2, false));
    }

    @Override
    public void onRefresh() {
        // With an outer scroll view the swipe layout is disabled, so only a standalone list
        // requests here.
        if (scrollView == null) {
            requestWorks(true, false);
        }
    }

    @Override
    public void onLoad() {
        // onLoad pages only when embedded and loadMore pages only when standalone, so the two
        // never both request the same page.
        if (scrollView != null) {
            requestWorks(false, false);
        }
    }

    @Override
    public void loadMore() {
        // 当没有 scrollView 时, 才由 recyclerView 来产生事件
        if (scrollView == null) {
            requestWorks(false, false);
        }
    }



    private boolean busRegistered;

    @Override
    public void onStart() {
        super.onStart();
        // The flag keeps onStart, which runs on every return to the foreground, from registering
        // twice. Unregistering waits until onDestroy, so events still arrive while the fragment is
        // stopped.
        if (!busRegistered) {
            EvtaTiaApplication.getEventBus().register(this);
            busRegistered = true;
        }
    }

    /**
     * 销毁事件
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (busRegistered) {
            EvtaTiaApplication.getEventBus().unregister(this);
            busRegistered = false;
        }
    }

    /**
     * 刷新个人信息
     */
    @Subscribe
    public void onEvent(UpdateProfileEvent event) {
        // Only events tagged with this class's name are handled: type 0 reloads only when this
        // list shows the logged-in user, and type 1 reloads any list.
        if (event != null && getClass().getName().equals(event.getTag())) {
            if (event.getType() == 0) {
                if (String.valueOf(EvtaTiaApplication.getInstance().getUid()).equalsIgnoreCase(userId)) {
                    // 自己的 ID
                    workAdapter.clearWorks();
                    requestWorks(true, false);
                }
            } else if (event.getType() == 1) {
                workAdapter.clearWorks();
                requestWorks(true, false);
            }
        }
    }


    @Subscribe
    public void onEvent(UpdateCountEvent event) {
        if (event != null) {
            // Count changes are handed to the adapter as they arrive.
            workAdapter.onUpdateCountEvent(event);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        // Reports to the outer view whether the list can still scroll up.
        return ScrollUpCompat.canChildScrollUp(recyclerView);
    }

}
