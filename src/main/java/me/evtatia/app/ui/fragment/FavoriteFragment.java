package me.evtatia.app.ui.fragment;

/**
 * The signed-in user's favourites (the posts kept with the favourite button), refreshed by
 * {@link #onRefresh()} when a favourite is added or removed elsewhere.
 */
public class FavoriteFragment extends FavoriteFeedFragment {
}
