/*
 * Fills the shared own-items screen with the favourites list under its title. The list is made
 * without the user id, which createList is given but does not use.
 */
package me.evtatia.app.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.evtatia.app.ui.fragment.FragmentFactory;

/**
 * The signed-in user's favourites.
 */
public class FavoriteOfMineActivity extends MineListActivity {

    public FavoriteOfMineActivity() {
        super("我的收藏");
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, FavoriteOfMineActivity.class);
    }

    @Override
    protected Fragment createList(long uid) {
        return FragmentFactory.createFavoriteFragment();
    }
}
