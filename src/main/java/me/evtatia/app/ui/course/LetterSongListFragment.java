/*
 * Shows a paged song list narrowed to one letter, which filterByLetter can change while the
 * fragment is shown. Loading, paging and response handling come from SongListFragment, and the
 * adapter built here shows plain song rows with no swipe view. The fragment stays on the event bus
 * from onCreate to onDestroy, so a successful ScoreOfMineChangeEvent reloads the first page.
 */
package me.evtatia.app.ui.course;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.ScoreOfMineChangeEvent;
import me.evtatia.app.model.Classis;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.base.TypedListAdapter;

public class LetterSongListFragment extends SongListFragment {

    @Override
    public TypedListAdapter createAdapter() {
        return createSongListAdapter();
    }

    /**
     * Puts every parameter into the arguments Bundle under the keys that
     * SongListFragment.readArguments reads back in onCreate, so the values survive when the
     * fragment is re-created.
     */
    public static LetterSongListFragment newInstance(int type, String urlPart, String fuid,
            String letter, Classis label, Classis diff, boolean showDiff, boolean addable,
            boolean showLabel) {
        LetterSongListFragment fragment = new LetterSongListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("url_part", urlPart);
        args.putString("fuid", String.valueOf(fuid));
        args.putString("letter", letter);
        args.putSerializable("diff", diff);
        args.putSerializable("label", label);
        args.putBoolean("show_diff", showDiff);
        args.putBoolean("addable", addable);
        args.putBoolean("show_label", showLabel);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvtaTiaApplication.getEventBus().register(this);
    }

    @Override
    public SongListAdapter createSongListAdapter() {
        return new SongListAdapter((BaseFragmentActivity) getActivity(), loadingView,
            addable, showDiff, showLabel) {
            // Rebuilds the display rows from songItems: one type 2 row per song, then a type 5
            // footer when finished is set, or a single type 1 tip holding emptyText when there are
            // no songs. Two songs with finished set give three rows. The new rows are built in a
            // separate list and swapped in before notifyDataSetChanged.
            @Override
            public void clearItems() {
                List<TypedItem> tmpItems = new ArrayList<>();
                if (songItems.size() > 0) {
                    for (int i = 0; i < songItems.size(); i++) {
                        tmpItems.add(
                                TypedItem.create(2, songItems.get(i)));
                    }
                    if (finished) {
                        tmpItems.add(TypedItem.create(5, null));
                    }
                } else {
                    tmpItems.add(TypedItem.create(1, emptyText));
                }
                this.items.clear();
                this.items.addAll(tmpItems);
                notifyDataSetChanged();
            }

            // No row in this list has a swipe layout.
            @Override
            public int getSwipeLayoutResourceId(int position) {
                return 0;
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EvtaTiaApplication.getEventBus().unregister(this);
    }

    @Override
    @Subscribe
    public void onEvent(ScoreOfMineChangeEvent event) {
        if (event != null && event.isSuccess()) {
            onRefresh();
        }
    }

    /**
     * newLetter must not be null. An unchanged letter does nothing. Otherwise the spinner is shown
     * and the letter that loadSongs sends is stored. Both songs and rows are emptied so the old
     * letter's items vanish at once, and the first page is reloaded.
     */
    public void filterByLetter(String newLetter) {
        if (!newLetter.equals(letter)) {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
            letter = newLetter;
            ((SongListAdapter) adapter).clearSongs();
            adapter.clearItems();
            onRefresh();
        }
    }
}
