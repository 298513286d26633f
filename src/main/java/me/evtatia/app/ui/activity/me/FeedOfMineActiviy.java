/*
 * Supplies the own-items screen with a feed list for the signed-in user, asking the feeds/me path
 * with the uid the base class reads.
 */
package me.evtatia.app.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.evtatia.app.ui.fragment.UserFeedFragment;

/**
 * The signed-in user's own feeds. The flag the caller hands on (false from the profile tab)
 * is kept in the intent as "flag"; the list reads only the user.
 */
public class FeedOfMineActiviy extends MineListActivity {

    public FeedOfMineActiviy() {
        super("我的动态");
    }

    /**
     * Only the flag varies between intents; the title is fixed by the constructor.
     */
    public static Intent newIntent(Context context, boolean flag) {
        return new Intent(context, FeedOfMineActiviy.class).putExtra("flag", flag);
    }

    @Override
    protected Fragment createList(long uid) {
        return UserFeedFragment.newInstance("feeds/me", uid);
    }
}
