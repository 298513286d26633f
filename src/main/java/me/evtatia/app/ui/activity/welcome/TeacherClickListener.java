/*
 * Opens UserProfileActivity for the teacher stored as the clicked view's tag, passing the uid,
 * nickname and avatar.
 */
package me.evtatia.app.ui.activity.welcome;

import android.app.Activity;
import android.view.View;

import me.evtatia.app.model.Teacher;
import me.evtatia.app.ui.activity.UserProfileActivity;

/**
 * The album's teacher header: opens the teacher's profile (the Teacher is the view's tag).
 */
class TeacherClickListener implements View.OnClickListener {

    private final Activity activity;

    TeacherClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A view whose tag is null or not a Teacher does nothing.
        if (v.getTag() instanceof Teacher) {
            Teacher teacher = (Teacher) v.getTag();
            activity.startActivity(UserProfileActivity.createIntent(activity, teacher.getUid(), teacher.getNickname(), teacher.getAvatar()));
        }
    }
}
