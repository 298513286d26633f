/*
 * Builds its intent from a title, a ui type and an id. In onCreate it shows the title in its
 * action bar and wires the back button to close the screen. It then adds a course-manage fragment,
 * made from the ui type and id, to the fragment container.
 */
package me.evtatia.app.ui.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.ui.course.CourseManageFragment;

/**
 * A teacher's lessons of one kind, under the given title: ui type "tutorial" (my tutorial
 * course), "demos" (my demos) or, for any other type, the lessons of the course with the given id.
 */
public class CourseListOfTeacherActivity extends BaseActivity {

    public static Intent newIntent(Activity activity, String title, String uiType, String id) {
        Intent intent = new Intent(activity, CourseListOfTeacherActivity.class);
        intent.putExtra("title", title);
        // A null ui type is stored as an empty string, so the fragment receives an empty string
        // rather than null.
        intent.putExtra("ui_type", uiType == null ? "" : uiType);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        initViews();
        setTitle(getIntent().getStringExtra("title"));
        leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On recreation the fragment manager restores the existing fragment, so the fragment is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    CourseManageFragment.newInstance(getIntent().getStringExtra("ui_type"),
                            getIntent().getStringExtra("id"))).commit();
        }
    }
}
