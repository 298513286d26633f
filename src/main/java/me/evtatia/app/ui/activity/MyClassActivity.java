package me.evtatia.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calmetro.evtatia.R;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.widget.TitleBar;
import me.evtatia.app.ui.course.CourseListFragment;

/**
 * The courses of the signed-in user.
 */
public class MyClassActivity extends BaseFragmentActivity {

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
        titleBar.titleText.setText("我的课程");
        titleBar.leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            long uid = EvtaTiaApplication.getInstance().getUid();
            getSupportFragmentManager().beginTransaction().add(R.id.fragments_container, CourseListFragment.newInstance(uid)).commit();
        }
    }
}
