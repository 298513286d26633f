/*
 * Shows a pull-to-refresh list of public Q&A records for the current user, loaded page by page
 * from the v2/qa/log/public endpoint. loadData sends the request with the user id and a last_id
 * cursor. The response comes back through a WeakHandler to WrhHandleMessage, which parses it,
 * fills the adapter and stores the next cursor. The first load and pull-to-refresh request a new
 * page with an empty cursor, while the adapter's load-more callback reuses the stored lastId.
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
import me.evtatia.app.adapter.QaAnswerAdapter;
import me.evtatia.app.model.Base;
import me.evtatia.app.model.PairMode;
import me.evtatia.app.model.QaList;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.widget.SpacingItemDecoration;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.MessageListener;
import me.evtatia.app.util.WeakHandler;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class TeacherListFragment extends Fragment implements MessageListener,OnRefreshListener {


    private RecyclerView recyclerView;
    private QaAnswerAdapter adapter;
    private WeakHandler<TeacherListFragment> messageHandler = new WeakHandler<TeacherListFragment>(this);
    /**
     * Paging cursor taken from the last response, sent only when loading a further page.
     */
    private String lastId;

    private SwipeRefreshLayout refreshLayout;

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
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        adapter = new QaAnswerAdapter(getActivity(), recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // The first load fetches a fresh page before the user has scrolled or pulled.
        loadData(true);

        recyclerView.addItemDecoration(new SpacingItemDecoration(6));

        adapter.setRefreshListener(this);


    }

    @Override
    public void WrhHandleMessage(Message msg) {
        // Stops the spinner for every message, including ones that are not handled below.
        refreshLayout.setRefreshing(false);

        switch (msg.what) {
            case 1:
                try {
                    Base<QaList> base = QaList.parse((String) msg.obj);
                    if ((null != base) && !ListUtils.isEmpty(base.getData().getList())) {
                        // Items are passed only when the list is non-empty, and an arg2 of 0 is
                        // passed as true.
                        adapter.setData(base.getData().getList(), msg.arg2 == 0);
                    }
                    // The cursor is read from the top level first and falls back to the one inside
                    // data when that is empty.
                    lastId = base.getLast_id();
                    if (TextUtils.isEmpty(lastId))
                        lastId = base.getData().getLast_id();
                    // Only a cursor of exactly "0" passes false; any other value, including null
                    // or empty, passes true.
                    adapter.setFinished(!"0".equals(lastId));
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    public void loadData(boolean newPage) {

        List<PairMode> pairs = new ArrayList<PairMode>();
        pairs.add(new PairMode("auid", "" + EvtaTiaApplication.getInstance().getUid()));
        // A new page sends an empty cursor, and a further page sends the stored lastId.
        pairs.add(new PairMode("last_id", newPage ? "" : lastId));

        // The last argument is 0 for a new page and 1 for a further page.
        Api.getInstance().get("v2/qa/log/public", pairs, new Api.ApiCallBack(messageHandler, 10, newPage ? 0 : 1));
    }


    @Override
    public void onLoad() {
        // Called by the adapter to fetch the page after lastId.
        loadData(false);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from the first page.
        loadData(true);

    }
}
