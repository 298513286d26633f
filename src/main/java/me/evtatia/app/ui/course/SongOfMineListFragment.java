/*
 * Lists the current user's own songs, each row offering a delete action. readArguments takes only
 * type, url part and user id and fixes the display flags, so the shared SongListFragment loading
 * feeds an adapter of type 4 rows separated by dividers. A successful delete removes the song from
 * DataRepository's score list and from songItems, then rebuilds the rows. The fragment also stays
 * on the bus from onCreate to onDestroy and reloads the first page after a successful
 * ScoreOfMineChangeEvent.
 */
package me.evtatia.app.ui.course;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.calmetro.evtatia.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.favorite.DataRepository;
import me.evtatia.app.event.ScoreOfMineChangeEvent;
import me.evtatia.app.model.ScoreListItem;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.base.TypedListAdapter;
import me.evtatia.app.ui.adapter.holder.DividerViewHolder;
import me.evtatia.app.ui.adapter.holder.ScoreViewHolder;
import me.evtatia.app.utils.SimpleCallbackImp;

public class SongOfMineListFragment extends SongListFragment {

    @Override
    public TypedListAdapter createAdapter() {
        return createSongListAdapter();
    }

    /**
     * Unlike the other list fragments, no letter, label or difficulty is stored, and the caller
     * chooses extra_layout_swipe.
     */
    public static SongOfMineListFragment newInstance(int type, String urlPart, String fuid,
            boolean isExtraLayoutSwipe) {
        SongOfMineListFragment fragment = new SongOfMineListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("url_part", urlPart);
        args.putString("fuid", String.valueOf(fuid));
        args.putBoolean("extra_layout_swipe", isExtraLayoutSwipe);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public SongListAdapter createSongListAdapter() {
        // The adapter is created with firstPage false, which ScoreViewHolder.bind receives for
        // every row.
        return new SongListAdapter((BaseFragmentActivity) getActivity(), loadingView,
            addable, showDiff, showLabel) {
            @Override
            public View.OnClickListener createItemClickListener() {
                // A new listener is made on each bind; the clicked view's tag must hold its
                // ScoreViewHolder, whose item is the song to delete.
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ScoreViewHolder holder = (ScoreViewHolder) v.getTag();
                        final ScoreListItem item = holder.item;
                        // Both checks short-circuit in this order, so the network check runs only
                        // after the login check passes; otherwise nothing happens.
                        if (activity.checkLoginAndRedirect() && activity.checkNetwork(true)) {
                            if (dialog != null && !dialog.isShowing()) {
                                dialog.show();
                            }
                            Api.getInstance()
                                    .requestDeleteSong(item.getMid(), item.getType(),
                                            new SimpleCallbackImp() {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                    // The dialog closes whatever the result; on failure
                                                    // the list stays unchanged.
                                                    if (dialog != null) {
                                                        dialog.dismiss();
                                                    }
                                                    if (Api.isHttpResponseSuccess(activity, msg)) {
                                                        DataRepository.getInstance()
                                                                .getScores().remove(item);
                                                        // songItems loses the song before clearItems
                                                        // rebuilds, so its row disappears. The swipe manager
                                                        // drops that row's layout and closes open rows so no
                                                        // swipe state stays on a shifted position.
                                                        songItems.remove(item);
                                                        swipeManager.removeShownLayout(holder.swipeLayout);
                                                        swipeManager.closeAllItems();
                                                        clearItems();
                                                    }
                                                }
                                            });
                        }
                    }
                };
            }

            // Starts with an 8dp divider and follows each song with a 1dp divider. Two songs with
            // finished set give six rows: divider, song, divider, song, divider, footer. With no
            // songs the rows are the top divider and the tip.
            @Override
            public void clearItems() {
                List<TypedItem> tmpItems = new ArrayList<>();
                tmpItems.add(
                        TypedItem.create(6, DividerViewHolder.DividerStyle.DIVIDER_F4_8DP));
                if (songItems.size() > 0) {
                    for (int i = 0; i < songItems.size(); i++) {
                        tmpItems.add(
                                TypedItem.create(4, songItems.get(i)));
                        tmpItems.add(TypedItem
                                .create(6, DividerViewHolder.DividerStyle.DIVIDER_E7_1DP));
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

            @Override
            public int getSwipeLayoutResourceId(int position) {
                // Only the song rows (type 4) have a swipe view.
                switch (this.getItemViewType(position)) {
                    case 4:
                        return R.id.swipe;
                }
                return 0;
            }
        }.setFirstPage(false);
    }

    @Override
    @Subscribe
    public void onEvent(ScoreOfMineChangeEvent event) {
        if (event != null && event.isSuccess()) {
            onRefresh();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvtaTiaApplication.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EvtaTiaApplication.getEventBus().unregister(this);
    }

    /**
     * Show_diff, addable and show_label arguments are ignored: the flags are always addable false,
     * showDiff true and showLabel false, whatever the Bundle holds.
     */
    @Override
    protected void readArguments() {
        if (getArguments() != null) {
            type = getArguments().getInt("type", 0);
            urlPart = getArguments().getString("url_part");
            userId = getArguments().getString("fuid");
        }
        addable = false;
        showDiff = true;
        showLabel = false;
    }
}
