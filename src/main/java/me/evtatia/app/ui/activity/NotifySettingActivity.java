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
 * Notification settings: whether notifications sound and vibrate. Each switch is kept in the preferences under its key; a change answers RESULT_OK to the settings hub.
 */
public class NotifySettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    static final String[] KEYS = {"notify_sound_on", "notify_vibrate_on"};
    static final String[] LABELS = {"通知声音", "通知振动"};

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
        setTitle("通知设置");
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
        setResult(RESULT_OK);
    }
}
