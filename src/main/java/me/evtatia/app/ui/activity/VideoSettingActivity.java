package me.evtatia.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.util.PreferenceHelper;

/**
 * Video settings: whether videos play by themselves on Wi-Fi and on mobile data. Each switch is kept in the preferences under its key.
 */
public class VideoSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    static final String[] KEYS = {"video_autoplay_wifi", "video_autoplay_mobile"};
    static final String[] LABELS = {"Wi-Fi下自动播放视频", "移动网络下自动播放视频"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        getLayoutInflater().inflate(R.layout.view_actionbar, content);
        for (int i = 0; i < KEYS.length; i++) {
            CheckBox box = new CheckBox(this);
            box.setText(LABELS[i]);
            box.setTag(KEYS[i]);
            box.setChecked(PreferenceHelper.getInstance().getBooleanOrDefault(KEYS[i], true));
            box.setOnCheckedChangeListener(this);
            content.addView(box);
        }
        setContentView(content);
        initViews();
        setTitle("视频设置");
        leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PreferenceHelper.getInstance().putBoolean2((String) buttonView.getTag(), isChecked);
    }
}
