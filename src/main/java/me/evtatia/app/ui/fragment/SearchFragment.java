/*
 * Points the inherited feed loading at feeds/tag. search stores the text with setTag, then reloads
 * through loadData(true).
 */
package me.evtatia.app.ui.fragment;

/**
 * Feeds found by a search: the feeds carrying the searched tag (feeds/tag?tag), shown as FeedListFragment
 * shows them, with the search tip when nothing is found.
 */
public class SearchFragment extends FeedListFragment {

    public SearchFragment() {
        url = "feeds/tag";
    }

    public void search(String text) {
        setTag(text);
        loadData(true);
    }
}
