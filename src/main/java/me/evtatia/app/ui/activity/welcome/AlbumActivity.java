/*
 * Shows an album screen for the label id passed in the intent, requesting its data through the Api
 * singleton with a MessageObj that carries this activity's handler, and listing the content
 * through an adapter inside a swipe-to-refresh layout. A reload can be started by the pull
 * gesture, by a GameEvent with access set arriving over the bus, or by returning from request 512
 * when checkLogin passes. showAlbum fills the teacher header from the album's first teacher and
 * hides it when there is none. The bus receiver is registered in onCreate and removed in
 * onDestroy.
 */
package me.evtatia.app.ui.activity.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.util.ListUtils;
import me.evtatia.app.event.BusEvent;
import me.evtatia.app.event.BusMessager;
import me.evtatia.app.event.GameEvent;
import me.evtatia.app.event.IReceiver;
import me.evtatia.app.event.ReceiverImpl;
import me.evtatia.app.model.Album;
import me.evtatia.app.model.Teacher;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.AlbumContentAdapter;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.RoundedAsyncImageView;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class AlbumActivity extends BaseFragmentActivity implements
        View.OnClickListener, IReceiver, OnRefreshListener {

    private View backButton;
    TextView titleView;
    SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    AlbumContentAdapter adapter;

    private android.support.v7.widget.LinearLayoutManager layoutManager;

    private View teacherView;
    private RoundedAsyncImageView teacherHeader;
    private TextView teacherName;

    /** 列表当前页数：默认第一页 */
    private int page = 1;
    /**
     * Read from the "label_id" intent extra in onCreate, so it is null if the extra is absent;
     * every later request reuses it.
     */
    String labelId;

    /**
     * Kept so that onDestroy removes the same receiver instance it registered.
     */
    private ReceiverImpl<GameEvent> receiver;

    /** 接收广播消息
	 * 
	 * @param obj
	 * */
    @Override
    public void onEvent(BusEvent obj) {
        // The receiver is created with only the GameEvent type name, and this cast relies on that.
        handleGameEvent((GameEvent) obj);
    }

    /**
     * Built at field initialisation, so it already exists when onCreate passes it to the first
     * request.
     */
    private Handler handler = new AlbumHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_player_training);

        titleView = (TextView) findViewById(R.id.title);
        backButton = findViewById(R.id.actionbar_back);

        teacherView = findViewById(R.id.teacher);
        teacherHeader = (RoundedAsyncImageView) findViewById(R.id.teacher_header);
        teacherName = (TextView) findViewById(R.id.teacher_name);

        // Stays hidden until showAlbum knows whether the album has a teacher.
        teacherView.setVisibility(View.GONE);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        recyclerView = (RecyclerView) findViewById(R.id.spring_refresh_content);

        layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);

        adapter = new AlbumContentAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        backButton.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(this);

        // The spinner is turned on by hand for the first load, because no pull gesture started it.
        swipeRefresh.setRefreshing(true);
        labelId = getIntent().getStringExtra("label_id");
        // The first load passes true as the second argument, while onRefresh passes false.
        Api.getInstance().requestAlbum(labelId, true,
                new MessageObj(handler, 0, 0, true, null));

        // Registered after the views exist, since handleGameEvent uses swipeRefresh.
        receiver = ReceiverImpl.create(this, new String[]{"me.evtatia.app.event.GameEvent"});
        BusMessager.regist(receiver);

    }

    /** 处理是否需要刷新游戏列表 */
    public void handleGameEvent(GameEvent gameEvent) {
        // Only events with access set cause a reload; all others are ignored.
        if (gameEvent.access) {
            swipeRefresh.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button uses this listener, so any click here closes the screen.
        finish();
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onRefresh() {
        // With no network the spinner is cleared here, because no request is made whose reply
        // could stop it.
        if (checkNetwork(true)) {
            Api.getInstance().requestAlbum(labelId, false,
                    new MessageObj(handler, 0, 0, true, null));
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 512:
                // After request 512 returns, the list reloads only if checkLogin(0) passes.
                if (checkLogin(0)) {
                    swipeRefresh.setRefreshing(true);
                    onRefresh();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so no bus event reaches the activity once teardown
        // starts.
        BusMessager.remove(receiver);
        super.onDestroy();
    }

    public void showAlbum(Album album) {

        // Only the first teacher is used; a list that ListUtils.isEmpty reports as empty leaves
        // teacher null.
        Teacher teacher = ListUtils.isEmpty(album.getTeacher()) ? null : album
                .getTeacher().get(0);

        // The teacher, which may be null, is stored as the view's tag, and the listener is
        // attached even when the view will be hidden.
        teacherView.setTag(teacher);
        teacherView.setOnClickListener(new TeacherClickListener(this));
        // 没有老师
        if (teacher == null) {
            teacherView.setVisibility(View.GONE);
        } else {
            teacherView.setVisibility(View.VISIBLE);
            teacherHeader.load(teacher.getAvatar(),
                    R.drawable.default_head_icon_70x70);
            // The nickname goes on one line and the online Q&A label on the next.
            teacherName.setText(teacher.getNickname() + "\n在线答疑");
        }

    }
}
