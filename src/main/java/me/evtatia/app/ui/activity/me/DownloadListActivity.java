package me.evtatia.app.ui.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.local.DownloadLessonInfo;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.utils.DownloadLessonsHelper;

/**
 * The lesson downloads kept on this device: each lesson's name and how far it has come.
 */
public class DownloadListActivity extends BaseActivity {

    private static final String[] STATES = {"未下载", "已下载", "下载中", "已暂停", "等待中"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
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
        List<String> rows = new ArrayList<>();
        for (DownloadLessonInfo info : DownloadLessonsHelper.initInfoListFromJson()) {
            String state = info.downloadStatus >= 0 && info.downloadStatus < STATES.length ? STATES[info.downloadStatus] : "";
            rows.add(info.name + "  " + state + "  " + info.downloadSize / 1024 + "/" + info.lessonSize / 1024 + "KB");
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
