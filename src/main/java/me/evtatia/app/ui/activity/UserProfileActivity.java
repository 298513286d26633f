/*
 * Opens a user's profile screen. createIntent packs the uid, nickname and avatar into the intent,
 * and onCreate reads them back into a new profile fragment placed over the whole content area.
 */
package me.evtatia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.fragment.UserProfileFragment2;

/**
 * Another user's profile: hosts UserProfileFragment2 for the uid, nickname and avatar it is opened with.
 */
public class UserProfileActivity extends BaseFragmentActivity {

    public static Intent createIntent(Context context, long uid, String nickName, String avatar) {
        return new Intent(context, UserProfileActivity.class)
                .putExtra("uid", uid)
                .putExtra("nickName", nickName)
                .putExtra("avatar", avatar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment it
        // already holds, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // The uid defaults to 0 when absent, and createIntent never sets isTeacher, so screens
            // opened through it pass false.
            Fragment fragment = UserProfileFragment2.newInstance(intent.getLongExtra("uid", 0),
                    intent.getStringExtra("nickName"), intent.getStringExtra("avatar"),
                    intent.getBooleanExtra("isTeacher", false));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
