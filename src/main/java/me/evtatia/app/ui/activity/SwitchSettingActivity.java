/*
 * Subclasses pass keys, labels and a title through the constructor. onCreate builds one check box
 * per key, tagged with that key. Every toggle then writes its box's tag back as a boolean
 * preference.
 */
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
 * A settings screen of on/off switches under the title bar. Each switch is kept in the preferences
 * under its key (on unless isOnByDefault says otherwise).
 */
abstract class SwitchSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private final String[] keys;
    private final String[] labels;
    private final String title;

    /**
     * keys and labels are paired by index, so labels must be at least as long as keys.
     */
    SwitchSettingActivity(String[] keys, String[] labels, String title) {
        this.keys = keys;
        this.labels = labels;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // The action bar layout is inflated into the vertical layout first, so it sits above the
        // switches.
        getLayoutInflater().inflate(R.layout.view_actionbar, content);
        for (int i = 0; i < keys.length; i++) {
            CheckBox box = new CheckBox(this);
            box.setText(labels[i]);
            // The key travels on the box as its tag, so one listener serves all the boxes.
            box.setTag(keys[i]);
            // A stored value wins, and isOnByDefault applies only to keys never saved. The box is
            // checked before its listener is set, so loading does not write the preference back.
            box.setChecked(PreferenceHelper.getInstance().getBooleanOrDefault(keys[i], isOnByDefault(keys[i])));
            box.setOnCheckedChangeListener(this);
            content.addView(box);
        }
        setContentView(content);
        // initViews runs after setContentView and before setTitle and leftContainer are used.
        initViews();
        setTitle(title);
        leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Subclasses may override this to start a key off.
     */
    boolean isOnByDefault(String key) {
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PreferenceHelper.getInstance().putBoolean((String) buttonView.getTag(), isChecked);
    }
}
