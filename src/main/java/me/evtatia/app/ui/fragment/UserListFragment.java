/*
 * Lists users in a pull-to-refresh ListView with load-more paging and opens a user's profile on
 * tap. onCreateView reads the url argument, builds the adapter, then starts a fresh load. Replies
 * reach the handler, which appends users, moves the lastId cursor and stops the refresh indicator.
 * Refresh and load-more both go through loadData and differ only in whether the list and cursor
 * are reset first.
 */
package me.evtatia.app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.adapter.BaseUserAdapter;
import me.evtatia.app.adapter.OnLoadMoreListener;
import me.evtatia.app.model.BaseList;
import me.evtatia.app.model.PairMode;
import me.evtatia.app.model.UserSimpleInfo;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.UserProfileActivity;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.util.ListUtils;

public class UserListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, OnLoadMoreListener {
    protected ListView listView;
    public SwipeRefreshLayout refreshLayout = null;

    protected BaseUserAdapter adapter;
    /**
     * Default endpoint, used when no "url" argument is given.
     */
    protected String url = "user/neighbor";

    protected List<UserSimpleInfo> users;

    protected String lastId = "";

    List<PairMode> params = new ArrayList<>();
    protected TextView tipsView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_base_list, container, false);

        tipsView = (TextView) view.findViewById(R.id.tips);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        listView = (ListView) view.findViewById(R.id.spring_refresh_content);
        listView.setOnItemClickListener(this);
        // Returning true consumes long presses, so they do nothing and no click follows them.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                return true;
            }
        });

        // Order matters: loadData(true) clears the adapter and requests url, so both must be set
        // up first.
        loadUrlArgument();
        setupAdapter();
        loadData(true);
        updateEmptyTips();

        return view;
    }

    private void loadUrlArgument() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing "url" key keeps the default.
            url = args.getString("url", url);
        }
    }

    protected void loadData(boolean fresh) {
        if (fresh) {
            // A fresh load empties the list and the cursor; with an empty cursor no last_id is
            // sent, so lastId "57" yields [last_id=57] but the first page sends no parameters.
            adapter.clearItems();
            lastId = "";
        }
        params.clear();
        if (!TextUtils.isEmpty(lastId)) {
            params.add(new PairMode("last_id", lastId));
        }
        Api.getInstance().get(url, params, handler);
    }

    public void updateEmptyTips() {
        if (tipsView != null && adapter != null) {
            tipsView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
            if (this instanceof SearchListFragment) {
                tipsView.setText(EvtaTiaApplication.getInstance().getString(R.string.search_empty_tips));
            }
        }
    }

    private void setupAdapter() {
        adapter = new BaseUserAdapter(getActivity());
        adapter.setActivity((BaseFragmentActivity) getActivity());
        // The adapter drives refresh and load-more back through this fragment's onRefresh and
        // loadMore.
        adapter.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);
        adapter.setOnLoadMoreListener((OnLoadMoreListener) this);
        listView.setAdapter(adapter);
    }

    /**
     * Created when the fragment is constructed, so it uses that thread's Looper; replies with arg1
     * 0 are parsed, and any other value only stops the refresh and updates the tips.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshLayout.setRefreshing(false);
            if (msg.arg1 == 0) {
                BaseList<UserSimpleInfo> data = UserSimpleInfo.parse(msg.obj.toString());

                if (data != null) {
                    users = data.getData();
                    // The cursor moves even when the page is empty; when ListUtils reports no
                    // users, further loading is turned off instead of appending.
                    lastId = data.getLast_id();
                    if (!ListUtils.isEmpty(users)) {
                        adapter.appendItems(users);
                    } else {
                        adapter.setHasMore(false);
                    }
                }
            }
            updateEmptyTips();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        UserSimpleInfo info = (UserSimpleInfo) adapter.getItem(position);
        // A null item at the tapped position opens nothing.
        if (info != null) {
            startActivity(UserProfileActivity.createIntent(getContext(), info.getUid(), info.getNickname(), info.getAvatar()));
        }
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void loadMore() {
        loadData(false);
    }
}
