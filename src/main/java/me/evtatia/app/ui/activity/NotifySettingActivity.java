/*
 * The same switch screen as the other settings, with two notification keys. Every toggle also sets
 * RESULT_OK, so the opener learns on return that something changed.
 */
package me.evtatia.app.ui.activity;

import android.widget.CompoundButton;

/**
 * Notification settings: whether notifications sound and vibrate; a change answers RESULT_OK to the settings hub.
 */
public class NotifySettingActivity extends SwitchSettingActivity {

    static final String[] KEYS = {"notify_sound_on", "notify_vibrate_on"};
    static final String[] LABELS = {"通知声音", "通知振动"};

    public NotifySettingActivity() {
        super(KEYS, LABELS, "通知设置");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // super stores the new value first. The result marks only that a change happened, not
        // which switch changed.
        super.onCheckedChanged(buttonView, isChecked);
        setResult(RESULT_OK);
    }
}
