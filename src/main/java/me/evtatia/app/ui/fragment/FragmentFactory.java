/*
 * Creates a FavoriteFragment that carries the same arguments FavoriteFeedFragment.newInstance()
 * builds.
 */
package me.evtatia.app.ui.fragment;

/**
 * Builds the fragments screens host, with the arguments each needs.
 */
public class FragmentFactory {

    public static FavoriteFragment createFavoriteFragment() {
        FavoriteFragment fragment = new FavoriteFragment();
        fragment.setArguments(FavoriteFeedFragment.newInstance().getArguments());
        return fragment;
    }
}
