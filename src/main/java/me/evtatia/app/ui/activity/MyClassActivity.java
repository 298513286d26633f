/*
 * Passes a title to the shared list screen and supplies the course list fragment for whatever uid
 * the parent hands to createList.
 */
package me.evtatia.app.ui.activity;

import android.support.v4.app.Fragment;

import me.evtatia.app.ui.activity.me.MineListActivity;
import me.evtatia.app.ui.course.CourseListFragment;

/**
 * The courses of the signed-in user.
 */
public class MyClassActivity extends MineListActivity {

    public MyClassActivity() {
        super("我的课程");
    }

    @Override
    protected Fragment createList(long uid) {
        return CourseListFragment.newInstance(uid);
    }
}
