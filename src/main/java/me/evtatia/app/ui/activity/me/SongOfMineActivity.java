/*
 * Supplies the own-items screen with the signed-in user's song list. It passes the uid as a string
 * along with the fixed arguments 1, "me" and false, whose meaning lies with the fragment.
 */
package me.evtatia.app.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.evtatia.app.ui.course.SongOfMineListFragment;

/**
 * The signed-in user's songs.
 */
public class SongOfMineActivity extends MineListActivity {

    public SongOfMineActivity() {
        super("我的曲谱");
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, SongOfMineActivity.class);
    }

    @Override
    protected Fragment createList(long uid) {
        return SongOfMineListFragment.newInstance(1, "me", String.valueOf(uid), false);
    }
}
