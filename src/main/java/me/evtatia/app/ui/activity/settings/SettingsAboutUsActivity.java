package me.evtatia.app.ui.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.util.ToastUtils;

/**
 * About the app: its name and the installed version.
 */
public class SettingsAboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        getLayoutInflater().inflate(R.layout.view_actionbar, content);
        TextView about = new TextView(this);
        about.setPadding(32, 32, 32, 32);
        about.setText(getString(R.string.app_name) + "\n" + ToastUtils.getVersionName());
        content.addView(about);
        setContentView(content);
        initViews();
        setTitle("关于我们");
        leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
