/*
 * Shows the hot or new song list for the Classis passed under the "Item" extra, with that
 * Classis's name as the title and a back button that closes the screen. The label id decides which
 * list kind is created. On a restore, the fragment already in R.id.content is looked up instead.
 * Results that reach onActivityResult are passed to the fragments in the support FragmentManager.
 */
package me.evtatia.app.ui.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.List;

import me.evtatia.app.model.Classis;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.course.LetterSongListFragment;
import me.evtatia.app.utils.EvtaTiaUtils;

/**
 * 热门和最新的歌曲
 */
public class SongOtherActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    private View backButton;
    private TextView titleView;
    private LetterSongListFragment labelFragment;
    private Classis classis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labels_song_other);
        classis = (Classis)EvtaTiaUtils.getSerializable("Item",getIntent());
        backButton = findViewById(R.id.actionbar_back);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(classis.getName());
        backButton.setOnClickListener(this);
        // A restore must not add another fragment, because the manager brings back the earlier one
        // into R.id.content.
        if (savedInstanceState != null) {
            labelFragment = (LetterSongListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.content);
        } else if ("hot".equals(classis.getLabelId())) {
            // Both kinds pass no Classis at all, only the kind string and the same flags.
            labelFragment = LetterSongListFragment.newInstance(
                    1,
                    "hot", null,
                    null, null, null, true, true, false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, labelFragment).commit();
        } else if("new".equals(classis.getLabelId())) {
            labelFragment = LetterSongListFragment.newInstance(
                    1,
                    "new", null,
                    null, null, null, true, true, false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, labelFragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // A null list from the manager ends the forwarding early.
        if (fragments == null)
            return;
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    };

}
