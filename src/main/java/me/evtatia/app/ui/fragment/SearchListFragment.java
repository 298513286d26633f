package me.evtatia.app.ui.fragment;

/**
 * Users found by a search: the user list of the URL the search screen passes ("url" argument), shown as
 * UserListFragment shows it, with the search tip when nothing is found.
 */
public class SearchListFragment extends UserListFragment {
}
