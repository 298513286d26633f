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
 * Message settings: whether push messages and private messages are received. Each switch is kept in the preferences under its key.
 */
public class MessageSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    static final String[] KEYS = {"msg_push_on", "msg_im_on"};
    static final String[] LABELS = {"接收推送消息", "接收私信"};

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
        setTitle("消息设置");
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
