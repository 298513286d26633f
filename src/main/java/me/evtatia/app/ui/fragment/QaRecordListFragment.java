/*
 * Shows the signed-in user's question-and-answer records in a pull-to-refresh list with paging. A
 * swipe or the first view setup calls loadRecords(true), and the adapter's load callback calls
 * onLoad for the next page. Both send a request to v2/qa/log/me. The response returns through the
 * handler to WrhHandleMessage, which parses it, updates the adapter's summary and rows, and stores
 * lastId as the paging cursor for the next request.
 */
package me.evtatia.app.ui.fragment;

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

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.adapter.QaRecordAdapter;
import me.evtatia.app.model.Base;
import me.evtatia.app.model.PairMode;
import me.evtatia.app.model.QaRecords;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.widget.SpacingItemDecoration;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.MessageListener;
import me.evtatia.app.util.WeakHandler;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class QaRecordListFragment extends Fragment implements MessageListener, OnRefreshListener {

    private WeakHandler<QaRecordListFragment> handler = new WeakHandler<>(this);

    private RecyclerView recyclerView;

    private QaRecordAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Cursor from the most recent response, taken from the top level or else from its data. It is
     * sent as last_id when loading the next page.
     */
    private String lastId;

    public QaRecordListFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teacher_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        adapter = new QaRecordAdapter(getActivity(), recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // 尝试加载一次
        loadRecords(true);
        recyclerView.addItemDecoration(new SpacingItemDecoration(6));

        adapter.setRefreshListener(this);
    }

    @Override
    public void WrhHandleMessage(Message msg) {
        // Stopping the spinner before the switch ends it for every message, even one that fails to
        // parse.
        refreshLayout.setRefreshing(false);
        switch (msg.what) {
            case 1:
                try {
                    Base<QaRecords> base = QaRecords.parse((String) msg.obj);
                    if (base != null) {
                        if (base.getData().getSumm() != null) {
                            adapter.setSummary(base.getData().getSumm());
                        }
                        if (!ListUtils.isEmpty(base.getData().getList())) {
                            // Passes true when arg2 is 0, the value loadRecords sets for a
                            // refresh, and false for a page load.
                            adapter.replaceRecords(base.getData().getList(), msg.arg2 == 0);
                        }
                    }
                    lastId = base.getLast_id();
                    if (TextUtils.isEmpty(lastId)) {
                        lastId = base.getData().getLast_id();
                    }
                    // setFinished receives true for any lastId other than "0", null included.
                    adapter.setFinished(!"0".equals(lastId));
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void loadRecords(boolean refresh) {
        if (EvtaTiaApplication.getInstance().isLoggedIn()) {
            List<PairMode> params = new ArrayList<>();
            // A refresh sends an empty last_id so the query starts over, while a page load sends
            // the stored cursor.
            params.add(new PairMode("last_id", refresh ? "" : lastId));
            Api.getInstance().get("v2/qa/log/me", params, new Api.ApiCallBack(handler, 10, refresh ? 0 : 1));
        } else {
            // When no one is signed in, nothing is requested, so the spinner is stopped here
            // instead of in WrhHandleMessage.
            refreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onLoad() {
        loadRecords(false);
    }

    @Override
    public void onRefresh() {
        loadRecords(true);
    }
}
