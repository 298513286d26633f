package me.evtatia.app.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calmetro.evtatia.R;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.widget.TitleBar;
import me.evtatia.app.ui.fragment.UserFeedFragment;

/**
 * The signed-in user's own feeds. The flag the caller hands on (false from the profile tab)
 * is kept in the intent as "flag"; the list reads only the user.
 */
public class FeedOfMineActiviy extends BaseFragmentActivity {

    public static Intent newIntent(Context context, boolean flag) {
        return new Intent(context, FeedOfMineActiviy.class).putExtra("flag", flag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        getLayoutInflater().inflate(R.layout.view_actionbar, content);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragments_container);
        content.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);
        TitleBar titleBar = new TitleBar(this);
        titleBar.titleText.setText("我的动态");
        titleBar.leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            long uid = EvtaTiaApplication.getInstance().getUid();
            getSupportFragmentManager().beginTransaction().add(R.id.fragments_container, UserFeedFragment.newInstance("feeds/me", uid)).commit();
        }
    }
}
