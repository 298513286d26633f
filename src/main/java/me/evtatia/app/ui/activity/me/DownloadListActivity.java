/*
 * Lists saved lesson downloads and talks to DownloadLessonService through Messengers. onCreate
 * loads the stored list, appends a waiting row for a newly requested lesson, then starts and binds
 * the service. Once connected, it registers replyHandler with message 11 and, if a lesson is
 * pending in toAdd, asks for it with message 112. Each reply 111 updates the matching lesson's
 * sizes and status and redraws every row. The lessons list is shared by find, showRows and the
 * handler, all on the main thread.
 */
package me.evtatia.app.ui.activity.me;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.local.DownloadLessonInfo;
import me.evtatia.app.service.DownloadLessonService;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.utils.DownloadLessonsHelper;

/**
 * The lesson downloads kept on this device: each lesson's name and how far it has come. Opened
 * with a lesson (createIntent), it hands that lesson to DownloadLessonService to download, and
 * shows the progress the service sends back.
 */
public class DownloadListActivity extends BaseActivity {

    /**
     * Indexed by downloadStatus: 0 not downloaded, 1 downloaded, 2 downloading, 3 paused, 4
     * waiting; any other value shows an empty state.
     */
    private static final String[] STATES = {"未下载", "已下载", "下载中", "已暂停", "等待中"};

    private List<DownloadLessonInfo> lessons = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The lesson to hand to the service. It is held until the connection is up and cleared once
     * sent, so it is sent only once.
     */
    private DownloadLessonInfo toAdd;
    /**
     * Null until connected and again after the service disconnects; send drops messages while it
     * is null.
     */
    private Messenger service;
    /**
     * Records whether bindService succeeded, so onDestroy unbinds only a binding that exists.
     */
    private boolean bound;

    public static Intent createIntent(Context context, DownloadLessonInfo info) {
        return new Intent(context, DownloadListActivity.class).putExtra("download_lesson_info", info);
    }

    private final Handler replyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only progress replies (what 111) with a data bundle are handled; other codes are
            // ignored.
            if (msg.what == 111 && msg.getData() != null) {
                Bundle data = msg.getData();
                // Set before any read so that values of the app's own classes in the bundle can be
                // unparcelled.
                data.setClassLoader(DownloadLessonInfo.class.getClassLoader());
                if (data.containsKey("id")) {
                    // A reply for a lesson not in the list changes nothing, but the rows are still
                    // redrawn.
                    DownloadLessonInfo lesson = find(data.getInt("id"));
                    if (lesson != null) {
                        lesson.lessonSize = data.getLong("size");
                        lesson.downloadSize = data.getLong("download_size");
                        lesson.downloadStatus = data.getInt("download_status");
                    }
                }
                showRows();
            }
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            // Message 11 carries replyTo, giving the service a Messenger back to replyHandler; it
            // goes out before the add request.
            Message hello = Message.obtain(null, 11);
            hello.replyTo = new Messenger(replyHandler);
            send(hello);
            if (toAdd != null) {
                // Message 112 with download_action_key 0 passes the pending lesson to the service.
                Message add = Message.obtain(null, 112);
                Bundle data = new Bundle();
                data.putInt("download_action_key", 0);
                data.putSerializable("download_lesson_info", toAdd);
                add.setData(data);
                send(add);
                // Cleared so a later reconnect does not request the same lesson again.
                toAdd = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later sends become no-ops until the service reconnects.
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // The action bar layout is inflated into the column first, so it sits above the list.
        getLayoutInflater().inflate(R.layout.view_actionbar, content);
        ListView list = new ListView(this);
        content.addView(list);
        setContentView(content);
        initViews();
        setTitle("下载列表");
        leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        // Replaces the empty list from the field initializer with the stored download list.
        lessons = DownloadLessonsHelper.initInfoListFromJson();
        toAdd = (DownloadLessonInfo) getIntent().getSerializableExtra("download_lesson_info");
        // A requested lesson already in the list gets no second row; a new one appears as a
        // waiting row (status 4) until the service reports on it.
        if (toAdd != null && find(toAdd.id) == null) {
            DownloadLessonInfo row = new DownloadLessonInfo();
            row.id = toAdd.id;
            row.name = toAdd.name;
            row.downloadStatus = 4;
            lessons.add(row);
        }
        showRows();
        Intent intent = new Intent(this, DownloadLessonService.class);
        // The service is started as well as bound, so it keeps running after this screen unbinds
        // in onDestroy.
        startService(intent);
        bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * A linear scan by id that returns the first match, or null.
     */
    private DownloadLessonInfo find(int id) {
        for (DownloadLessonInfo info : lessons) {
            if (info.id == id) return info;
        }
        return null;
    }

    private void showRows() {
        List<String> rows = new ArrayList<>();
        for (DownloadLessonInfo info : lessons) {
            // Example: a lesson with status 2 and 512000 of 1024000 bytes shows "name  下载中
            // 500/1000KB". Sizes are in whole KB, rounded down.
            String state = info.downloadStatus >= 0 && info.downloadStatus < STATES.length ? STATES[info.downloadStatus] : "";
            rows.add(info.name + "  " + state + "  " + info.downloadSize / 1024 + "/" + info.lessonSize / 1024 + "KB");
        }
        // The adapter is refilled from scratch each time, so the rows always follow the order of
        // lessons.
        adapter.clear();
        adapter.addAll(rows);
    }

    private void send(Message msg) {
        try {
            // With no connection the message is dropped, not queued.
            if (service != null) service.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (bound) unbindService(connection);
        super.onDestroy();
    }
}
