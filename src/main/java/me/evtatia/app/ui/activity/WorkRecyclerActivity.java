/*
 * Shows a user's works in a single fragment under a title bar whose back control finishes the
 * activity. The uid comes from the intent and defaults to the signed-in user. The signed-in user's
 * own list and another user's list use different fragments, added only on a fresh start.
 */
package me.evtatia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calmetro.evtatia.R;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.course.WorkListFragment;
import me.evtatia.app.ui.fragment.UserWorkFragment;
import me.evtatia.app.ui.widget.ActionBarHolder;

public class WorkRecyclerActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Without this extra, onCreate falls back to the signed-in user's uid.
     */
    public static Intent buildIntent(Context context, long uid) {
        Intent intent = new Intent(context, WorkRecyclerActivity.class);
        intent.putExtra("uid", uid);
        return intent;
    }
    
    private long uid;
    private ActionBarHolder titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_of_mine);
        uid = getIntent().getLongExtra("uid", EvtaTiaApplication.getInstance().getUid());
        titleBar = new ActionBarHolder(this);
        titleBar.titleText.setText(R.string.opus);
        titleBar.leftContainer.setOnClickListener(this);
        // A restored fragment is kept; a new one is added only on a fresh start.
        if (savedInstanceState != null) {
            return;
        }
        // Comparing with the signed-in uid picks WorkListFragment for one's own works and
        // UserWorkFragment for anyone else, both built from the same uid.
        if (uid == EvtaTiaApplication.getInstance().getUid()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, WorkListFragment.newInstance(uid)).commit();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, UserWorkFragment.newInstance(uid)).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.leftContainer) {
            finish();
        }
    }
}
