/*
 * Hosts either a course list or a song list in one container, chosen by the int extra "type" that
 * createIntent puts in. readIntent must run before the action bar is filled and the fragment is
 * added, because it sets both the title and the fragment. The action bar's left area closes the
 * screen, and its right area opens SearchActivity with the same type.
 */
package me.evtatia.app.ui.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.activity.SearchActivity;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.fragment.BaseLoginFragment;
import me.evtatia.app.ui.fragment.CourseFragment;
import me.evtatia.app.ui.fragment.SongFragment;
import me.evtatia.app.ui.widget.ActionBarHolder;

public class SongActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ActionBarHolder holder;

    private BaseLoginFragment fragment;
    private int type;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song);

        readIntent();
        holder = new ActionBarHolder(this);
        holder.leftContainer.setOnClickListener(this);
        holder.titleText.setText(title);
        holder.rightContainer.setOnClickListener(this);
        holder.rightIcon.setImageResource(R.drawable.icon_ab_search);
        // A new fragment is added only on a fresh start; a restored one is kept otherwise.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    private void readIntent() {
        // A missing extra falls back to the field's current value, 0, so the screen shows courses;
        // any non-zero value, such as 1, picks the song list.
        type = getIntent().getIntExtra("type", type);
        title = type == 0 ? "课程" : "曲谱";
        fragment = type == 0 ? new CourseFragment() : new SongFragment();
    }

    @Override
    public void onClick(View v) {
        if (v == holder.rightContainer) {
            // The type is passed under the key "Type", capitalised, not under the "type" key this
            // activity reads.
            startActivity(new Intent(this, SearchActivity.class).putExtra(
                            "Type", type)
            );
        } else if (v == holder.leftContainer) {
            finish();
        }
    }

    public static Intent createIntent(Activity activity, int type) {
        Intent intent = new Intent(activity, SongActivity.class);
        intent.putExtra("type", type);
        return intent;
    }
}
