/*
 * Base fragment for lists shown in a RecyclerView. It picks a layout with or without
 * pull-to-refresh from the "extra_layout_swipe" argument, finds the views, and wires the
 * subclass's adapter, the layout manager and the refresh callbacks together in initViews.
 * Subclasses supply createAdapter and the onRefresh and onLoad loading, and share lastId and
 * pageSize for paging.
 */
package me.evtatia.app.ui.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.adapter.base.TypedListAdapter;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.ui.fragment.BaseLoginFragment;
import me.evtatia.app.utils.ScrollUpCompat;
import me.evtatia.app.widget.ISpringInterface;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public abstract class BaseRecyclerFragment extends BaseLoginFragment implements
        ISpringInterface, OnRefreshListener {

    /**
     * Number of items asked for in each page request.
     */
    public final int pageSize = 20;

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefresh;
    protected TypedListAdapter adapter;
    protected LoadingDialog loadingView;
    protected ImageView divider;
    protected TextView tipsView;

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Paging cursor that subclasses fill from server responses; it stays empty until one is
     * stored.
     */
    protected String lastId = "";

    /**
     * Defaults to true, so the swipe layout is used whenever the argument is absent.
     */
    protected boolean useSwipe = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments useSwipe keeps its default.
            useSwipe = getArguments().getBoolean("extra_layout_swipe", useSwipe);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // swipeRefresh is looked up by id in initViews and may come back null, which is why every
        // use of it is null-checked.
        return inflater.inflate(
                useSwipe ? R.layout.layout_recycler_with_swipe : R.layout.layout_recycler,
                container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    protected void initViews(View containerView) {
        // 初始化
        loadingView = new LoadingDialog(getContext());

        divider = (ImageView) containerView.findViewById(R.id.divider);
        tipsView = (TextView) containerView.findViewById(R.id.tips);
        tipsView.setText(getActivityHost());
        tipsView.setVisibility(View.GONE);

        swipeRefresh = (SwipeRefreshLayout) containerView.findViewById(R.id.swipe);
        recyclerView = (RecyclerView) containerView.findViewById(R.id.recycler);
        layoutManager = createLayoutManager();

        // The adapter gets the RecyclerView and this fragment as refresh listener before it is
        // attached, so footer rows built later can reach both.
        adapter = createAdapter();
        adapter.setRecyclerView(recyclerView);
        adapter.setRefreshListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Builds the first row set from whatever data the adapter holds at this point.
        adapter.clearItems();


        // Null when the inflated layout has no swipe container; pulls then trigger this fragment's
        // onRefresh.
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light, android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            swipeRefresh.setOnRefreshListener(this);
        }
    }

    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    /**
     * Safe to call when swipe is off, since swipeRefresh is then null.
     */
    protected void stopRefreshing() {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Called once in each initViews; the result is cast back by subclasses wherever they call
     * their own adapter methods.
     */
    public abstract <T extends TypedListAdapter> T createAdapter();


    @Override
    public boolean canChildScrollUp() {
        // Delegates the scroll-up check to the RecyclerView.
        return ScrollUpCompat.canChildScrollUp(recyclerView);
    }

    /**
     * Text put into the tips view, which initViews then hides; subclasses may override it.
     */
    public String getActivityHost() {
        return "";
    }

}
