/*
 * Shows a list of albums by hosting AlbumListFragment under a simple action bar whose left area
 * closes the screen. The album type string and integer type come from the launching intent and are
 * passed to the fragment when it is first created. After recreation, the fragment the system
 * restored is looked up by its container id instead of adding a second one.
 */
package me.evtatia.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.course.AlbumListFragment;
import me.evtatia.app.ui.widget.ActionBarHolder;

public class AlbumListActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ActionBarHolder actionBar;
    private AlbumListFragment albumFragment;
    private String albumType;
    private int type;

    /**
     * Extra keys "album_type" and "type" must match the ones onCreate reads.
     */
    public static Intent newIntent(Activity activity, String albumType, int type) {
      return  new Intent(activity, AlbumListActivity.class)
                .putExtra("album_type",  albumType)
                .putExtra("type", type);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_album);
        albumType = getIntent().getStringExtra("album_type");
        // The default is the field's current value, zero on a new instance, when the extra is
        // absent.
        type = getIntent().getIntExtra("type", type);
        actionBar = new ActionBarHolder(this);
        actionBar.titleText.setText("推荐专辑");
        actionBar.leftContainer.setOnClickListener(this);
        if (savedInstanceState == null) {
            albumFragment = AlbumListFragment.newInstance(albumType , type);
            // The fragment is added on first creation only; after recreation the restored one is reused.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,  albumFragment).commit();
        } else {
            albumFragment = (AlbumListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }


    /**
     * Only the left container registers this listener, so any click here means back.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
