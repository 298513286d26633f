/*
 * Lists training courses in a pull-to-refresh RecyclerView, loading each time through
 * Api.requestCourse with a MessageObj aimed at refreshHandler. The first request passes true as
 * its second argument, and later refreshes pass false. A reload also starts on a GameEvent whose
 * access flag is set, or on a result for request code 512. GameEvents arrive through a BusMessager
 * receiver registered in onCreate and removed in onDestroy. The only click listener is on the back
 * button, and any click finishes the activity.
 */
package me.evtatia.app.ui.activity.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmetro.evtatia.R;

import me.evtatia.app.event.BusEvent;
import me.evtatia.app.event.BusMessager;
import me.evtatia.app.event.GameEvent;
import me.evtatia.app.event.IReceiver;
import me.evtatia.app.event.ReceiverImpl;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.TrainingListAdapter;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.refresh.OnRefreshListener;

/**新手练习
 */
public class NewPlayerTrainingActivity extends BaseFragmentActivity
        implements View.OnClickListener, IReceiver, OnRefreshListener {
    private View backButton;
    private RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    TrainingListAdapter trainingAdapter;

    /**
     * Kept so that onDestroy removes exactly the receiver registered in onCreate.
     */
    private ReceiverImpl<GameEvent> receiver;

    @Override
    public void onEvent(BusEvent event) {
        // The cast relies on the receiver being created for GameEvent alone; any other event type
        // here would throw ClassCastException.
        onGameEvent((GameEvent) event);
    }

    /**
     * Field initialisers run before onCreate, so the handler already exists when the first request
     * is built.
     */
    private Handler refreshHandler = new RefreshHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_player_training);

        backButton = findViewById(R.id.actionbar_back);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        recyclerView = (RecyclerView) findViewById(R.id.spring_refresh_content);
        trainingAdapter = new TrainingListAdapter(this);
        recyclerView.setAdapter(trainingAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        backButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);

        // The spinner is switched on explicitly, because setRefreshing(true) does not fire the
        // OnRefreshListener.
        refreshLayout.setRefreshing(true);
        // Unlike onRefresh, this first request is sent without a checkNetwork call.
        Api.getInstance().requestCourse("text", true, new MessageObj(refreshHandler, 0, 0, true, null));
        BusMessager.regist(receiver = ReceiverImpl.create(this, new String[]{"me.evtatia.app.event.GameEvent"}));
    }

    public void onGameEvent(GameEvent event) {
        // Events without access are ignored; otherwise the spinner is shown and the same path as a
        // manual pull runs.
        if (!event.access)
            return;
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onRefresh() {
        // When checkNetwork(true) fails, no request is sent, so the spinner is switched off here
        // instead of being left running.
        if (checkNetwork(true))
            Api.getInstance().requestCourse("text", false, new MessageObj(refreshHandler, 0, 0, true, null));
        else
            refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 512 that pass checkLogin(0) trigger a reload.
        if (requestCode == 512 && checkLogin(0)) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before super.onDestroy, so the bus stops delivering to this
        // activity before it is torn down.
        BusMessager.remove(receiver);
        super.onDestroy();
    }

}
