/*
 * Builds a padded text view with the app name above the version name and shows it under a title
 * bar, using the shared helper from MineListActivity.
 */
package me.evtatia.app.ui.activity.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.ui.activity.me.MineListActivity;
import me.evtatia.app.util.ToastUtils;

/**
 * About the app: its name and the installed version.
 */
public class SettingsAboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        // Padding is 32 raw pixels, not scaled by screen density.
        about.setPadding(32, 32, 32, 32);
        about.setText(getString(R.string.app_name) + "\n" + ToastUtils.getVersionName());
        MineListActivity.setContentUnderTitle(this, "关于我们", about);
    }
}
