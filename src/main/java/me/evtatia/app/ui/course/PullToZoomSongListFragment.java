/*
 * Shows a paged song list inside a pull-to-zoom scroll view and decides, from the list's scroll
 * position, whether that outer view may take touch events. The outer view is held weakly through
 * setZoomView, and a page registers itself as its spring interface when it becomes visible to the
 * user. The scroll listener added in initViews turns interception off while the list drags or
 * settles and recomputes it when idle or after each scroll, so the outer view only intercepts
 * while the list sits at its very top. Song data, paging and response handling come from
 * SongListFragment, and bus events trigger first-page reloads.
 */
package me.evtatia.app.ui.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.ScoreOfMineChangeEvent;
import me.evtatia.app.event.UpdateProfileEvent;
import me.evtatia.app.model.Classis;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.adapter.base.TypedListAdapter;
import me.evtatia.app.ui.widget.PullToZoomScrollView;

public class PullToZoomSongListFragment extends SongListFragment {

    /**
     * Weak so the fragment does not keep the scroll view alive; each use checks both the reference
     * and get() for null.
     */
    public WeakReference<View> zoomViewRef;

    @Override
    public TypedListAdapter createAdapter() {
        return createSongListAdapter();
    }

    /**
     * Takes the same arguments as LetterSongListFragment.newInstance, plus extra_layout_swipe,
     * which is always put as false.
     */
    public static PullToZoomSongListFragment newInstance(int type, String urlPart,
            String userId, String letter, Classis label,
            Classis diff, boolean showDiff, boolean addable, boolean showLabel) {
        PullToZoomSongListFragment fragment = new PullToZoomSongListFragment();
        Bundle args = new Bundle();
        args.putBoolean("extra_layout_swipe", false);
        args.putInt("type", type);
        args.putString("url_part", urlPart);
        args.putString("fuid", String.valueOf(userId));
        args.putString("letter", letter);
        args.putSerializable("diff", diff);
        args.putSerializable("label", label);
        args.putBoolean("show_diff", showDiff);
        args.putBoolean("addable", addable);
        args.putBoolean("show_label", showLabel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null view leaves any earlier reference in place. Returns this so the call can be chained
     * after newInstance.
     */
    public PullToZoomSongListFragment setZoomView(View zoomView) {
        if(zoomView != null){
            this.zoomViewRef = new WeakReference<>(zoomView);
        }
        return this;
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a visible page registers itself with the shared scroll view. get() is
        // null-checked here.
        if (isVisibleToUser && zoomViewRef != null && zoomViewRef.get() != null) {
            ((PullToZoomScrollView)zoomViewRef.get()).setSpringInterface(this);
        }
    }

    @Override
    @Subscribe
    public void onEvent(ScoreOfMineChangeEvent event) {
        if (event != null && event.isSuccess()) {
            onRefresh();
        }
    }

    /**
     * Reloads only when the event's tag equals this object's runtime class name, for example
     * me.evtatia.app.ui.course.PullToZoomSongListFragment, so events tagged for other screens are
     * ignored.
     */
    @Subscribe
    public void onEvent(UpdateProfileEvent event) {
        if (event != null && getClass().getName().equals(event.getTag())) {
            onRefresh();
        }
    }

    @Override
    public SongListAdapter createSongListAdapter() {
        return new SongListAdapter((BaseFragmentActivity) getActivity(), loadingView,
            addable, showDiff, showLabel) {
            // Builds the same rows as LetterSongListFragment: a type 2 row per song and a type 5
            // footer when finished, or a single type 1 tip when there are no songs.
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

            @Override
            public int getSwipeLayoutResourceId(int position) {
                return 0;
            }
        };
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // Added after super.initViews, which must already have set recyclerView.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Once the list stops, interception is recomputed from its final position.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        updateScrollInterception();
                        break;
                    // While the user drags or a fling settles, the list keeps the touch stream, so
                    // the outer view cannot take over mid-scroll.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (zoomViewRef != null && zoomViewRef.get() != null) {
                            ((PullToZoomScrollView) zoomViewRef.get()).setInterceptTouchEvent(false);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (zoomViewRef != null && zoomViewRef.get() != null) {
                            ((PullToZoomScrollView) zoomViewRef.get()).setInterceptTouchEvent(false);
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateScrollInterception();
            }
        });
    }

    /**
     * Intercepts only when the first visible item is position 0 and its top edge is at 0. A list
     * at position 0 but scrolled by 12 px has a top of -12, so interception stays off. The layout
     * manager must be a LinearLayoutManager or the cast fails.
     */
    public void updateScrollInterception() {
        if (zoomViewRef != null && zoomViewRef.get() != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            //intercept event when list is scrolled to top
            boolean isInterceptEvent = false;
            // findViewByPosition can return null when no view is laid out at that position;
            // interception then stays false.
            if (layoutManager != null && layoutManager
                    .findViewByPosition(layoutManager.findFirstVisibleItemPosition()) != null) {

                boolean isListTopMost = layoutManager
                        .findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getTop()
                        == 0;
                boolean isFirstItemPosition = layoutManager.findFirstVisibleItemPosition() == 0;
                isInterceptEvent = isListTopMost && isFirstItemPosition;
            }
            ((PullToZoomScrollView) zoomViewRef.get()).setInterceptTouchEvent(isInterceptEvent);
        }
    }
}
