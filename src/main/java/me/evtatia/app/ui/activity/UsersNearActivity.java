/*
 * Hosts one user list fragment whose request path is chosen from the intent's user_type extra.
 */
package me.evtatia.app.ui.activity;

import android.os.Bundle;

import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.fragment.UserListFragment;

/**
 * Users near this one (extra "user_type" 0, "user/neighbor") or the recommended users (1, "user/recomm").
 */
public class UsersNearActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped after recreation, when the restored fragment keeps its arguments.
        if (savedInstanceState == null) {
            UserListFragment fragment = new UserListFragment();
            Bundle args = new Bundle();
            // Only 1 picks the recommended list; 0, a missing extra or any other number falls back
            // to the neighbour list.
            args.putString("url", getIntent().getIntExtra("user_type", 0) == 1 ? "user/recomm" : "user/neighbor");
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
