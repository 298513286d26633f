/*
 * Hosts the feed screen: a swipeable pager of feed lists built from four feed paths, a tab strip,
 * a title popup listing tags that filter the feed, and an action bar drop-down that opens three
 * other screens. The title, arrow and menu views belong to the hosting activity, so updateTabTitle
 * and onHiddenChanged re-attach their text and click listeners when the page scroll state changes
 * or the fragment is shown again. Tags arrive from the "tag" endpoint on a network callback and
 * are passed to a Handler that rebuilds the static feedNames list behind the popup. Picking a tag
 * hides the pager and shows a tag feed fragment in its place, and picking the first entry brings
 * the pager back. A bound player service switches the host's activity mode from the playback
 * state.
 */
package me.evtatia.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.interfaces.PlaybackMarker;
import me.evtatia.app.model.APIData;
import me.evtatia.app.net.Api;
import me.evtatia.app.service.EvtaTiaPlayerService;
import me.evtatia.app.service.MusicPlayer;
import me.evtatia.app.service.PlayerConnector;
import me.evtatia.app.ui.activity.EvtaTiaCompetitionsHistoryActivity;
import me.evtatia.app.ui.activity.SearchMainActivity;
import me.evtatia.app.ui.activity.UsersNearActivity;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.widget.ActionBarPopup;
import me.evtatia.app.widget.pagerindicator.PagerSlidingTabStrip;

public class DiscoverFragment extends ActivityBridgeFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, PlaybackMarker, MusicPlayer.PlaybackListener {
    private int[] popupIcons;
    private String[] popupItems;
    /**
     * Static, so it is shared by every instance and outlives the fragment; onCreateView resets it
     * from resources and the tag reply later replaces its contents.
     */
    private static List<String> feedNames = new ArrayList<String>();
    private ViewPager viewPager = null;
    private PopupWindow popupWindow;

    private ListView popupList;
    private PopupTabAdapter popupAdapter;
    private ActionBarPopup actionBarPopup;
    private FeedPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    /**
     * The child fragment that shows one tag's feed, or null while the pager is showing.
     */
    private Fragment tagFragment;
    private PlayerConnector playerServiceManager;
    /**
     * Stays null until the bind callback in onCreate fires, and its one use checks for that.
     */
    private MusicPlayer playerService;


    @Override
    public void onStateChanged(int state) {
        // Ignored until the player is bound; afterwards the host's activity mode is VISIBLE while
        // playing and GONE in any other state.
        if (playerService != null) {
            int visibility = playerService.isPlaying() ? View.VISIBLE : View.GONE;
            setActivityMode(visibility);
        }
    }

    @Override
    public void onProgressUpdate(boolean duration, boolean updateQualityBtn, String nowTime, String perError, int pergress, int playDelay, boolean remoteRealPlay) {

    }

    @Override
    public void onPositionChanged(long position) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        popupItems = getResources().getStringArray(R.array.popup_feed_items);
        popupIcons = new int[] { R.drawable.icon_pop_competition, R.drawable.icon_pop_nearby,
                R.drawable.icon_pop_search
        };
        // This fragment is passed as the popup's listener, and onClick handles the menu_tv_0 to
        // menu_tv_2 ids.
        actionBarPopup= new ActionBarPopup(getActivity(),R.layout.menu_popup_container, popupItems, popupIcons, this);
        playerServiceManager = PlayerConnector.newInstance(getActivity());
        // Binding is asynchronous: the player is stored and this fragment registered for playback
        // callbacks only once onBound runs; onDetach unbinds.
        playerServiceManager.bindService(new PlayerConnector.PlayerBindListener() {
            @Override
            public void onBound(EvtaTiaPlayerService playerService) {
                DiscoverFragment.this.playerService = playerService.player;
                playerServiceManager.addListener(DiscoverFragment.this);
            }
        });
        setActivityTitle("动态");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View contentView = inflater.inflate(R.layout.feed_main_fragment, container, false);
        // Seeds the popup with the resource feed names, so it has entries before the tag request
        // answers.
        feedNames = loadFeedNames();
        // The popup is built once per view, and its list is driven by PopupTabAdapter, which reads
        // feedNames; item clicks land in onItemClick.
        popupWindow = createPopup(R.layout.view_pop_list);
        View popupView = popupWindow.getContentView();
        popupList = (ListView) popupView.findViewById(R.id.pop_list);
        popupAdapter = new PopupTabAdapter();
        popupList.setAdapter(popupAdapter);
        popupList.setOnItemClickListener(this);

        viewPager = (ViewPager) contentView.findViewById(R.id.pager);
        // The host may be absent, so its arrow is wired only when one exists.
        if (getActivityHost() != null) {
            getActivityHost().arrowText.setOnClickListener(this);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {
                updateTabTitle();
            }
        });
        tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.tabs);
        setupPager();
        // Converts 20 dp to pixels for the screen density, e.g. 60 px at density 3.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
                .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        // Starts the async tag request; its reply reaches the handler field below.
        loadTags();
        return contentView;
    }

    /**
     * Page 0 is the all-feeds page: its title shows the feeds string and the title and arrow open
     * the tag popup. Any other page shows its tab title and drops both click listeners, so the
     * popup cannot open there.
     */
    private void updateTabTitle() {
        int position = viewPager.getCurrentItem();
        if (getActivityHost() != null) {
            getActivityHost().titleText.setVisibility(View.VISIBLE);
            if (position == 0) {
                getActivityHost().arrowText.setVisibility(View.VISIBLE);
                getActivityHost().titleText.setText(R.string.feeds);
                getActivityHost().arrowText.setOnClickListener(this);
                getActivityHost().titleText.setOnClickListener(this);
            } else {
                getActivityHost().arrowText.setVisibility(View.GONE);
                getActivityHost().titleText.setText(pagerAdapter.getPageTitle(position));
                getActivityHost().arrowText.setOnClickListener(null);
                getActivityHost().titleText.setOnClickListener(null);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // title and img_arraw are the host's title bar views; the tag popup opens only on page 0.
        if (v.getId()==R.id.title||v.getId()==R.id.img_arraw) {
            int position = viewPager.getCurrentItem();
            int[] res = new int[2];
            getActivityHost().titleText.getLocationOnScreen(res);
            if (position == 0) {
                // Drops the popup just under the title: y is the title's screen top plus its
                // height, so a title at y 72 that is 48 px tall places it at 120, centered
                // horizontally.
                popupWindow.showAtLocation(getActivityHost().titleText, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, res[1]+getActivityHost().titleText.getHeight());
            }
        }else if(v.getId()==R.id.ab_menu) {
            // The menu button toggles the drop-down: a second tap while it shows dismisses it.
            if (!actionBarPopup.isShowing()) {
                actionBarPopup.showAsDropDown(v, 12, 0);
            } else {
                actionBarPopup.dismiss();
            }
        } else if(v.getId()==R.id.menu_tv_0){
            actionBarPopup.dismiss();
            startActivity(new Intent(getContext(), EvtaTiaCompetitionsHistoryActivity.class));
        } else if (v.getId()==R.id.menu_tv_1) {
            actionBarPopup.dismiss();
            startActivity(new Intent(getContext(), UsersNearActivity.class).putExtra("user_type", 0));
        } else if (v.getId()==R.id.menu_tv_2) {
            actionBarPopup.dismiss();
            // Search opens only when DisplayUtils.checkAvailable passes; the drop-down is
            // dismissed either way.
            if(DisplayUtils.checkAvailable((Context) getActivity())) {
                startActivity(new Intent(getActivity(), SearchMainActivity.class));
            }
        }
    }

    @Override
    public void onDetach() {
        // Releases the binding made in onCreate and closes the drop-down while detaching.
        playerServiceManager.unbindService();
        if (actionBarPopup.isShowing()) {
            actionBarPopup.dismiss();
        }
        super.onDetach();
    }

    /**
     * Position 0 shows the plain tag with tabs and pager visible; any other position wraps the tag
     * in # and hides both, leaving the tag feed container in view.
     */
    public void showTag(String tag, int position){
        getActivityHost().titleText.setText(position == 0 ? tag : "#" + tag + "#");
        popupWindow.dismiss();
        tabStrip.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        pagerAdapter.notifyDataSetChanged();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Row 0 is labelled with the feeds string; other rows take the tag from
        // PopupTabAdapter.getItem, which returns the name from feedNames.
        String tag = position == 0 ? getString(R.string.feeds) : (String) parent.getItemAtPosition
                (position);
        showTag(tag, position);
        if (position == 0) {
            // Back to all feeds: the tag fragment, if any, is removed so it no longer covers the
            // pager that showTag made visible.
            if (tagFragment != null) {
                getChildFragmentManager().beginTransaction()
                        .remove(tagFragment).commit();
                tagFragment = null;
            }
        } else {
            // When a tag fragment is already present, it is replaced by a newTagInstance; the
            // first tag picked instead adds a newTagFeedInstance that carries the user id and this
            // fragment.
            if (tagFragment != null) {
                tagFragment = FeedListFragment.newTagInstance(tag);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fl_tag_fragment, tagFragment).commit();
            } else {
                tagFragment = FeedListFragment.newTagFeedInstance(tag, EvtaTiaApplication
                        .getInstance().getUid(), this);
                getChildFragmentManager().beginTransaction()
                        .add(R.id.fl_tag_fragment, tagFragment).commit();
            }

        }

    }


    /**
     * Builds a focusable, touchable popup that wraps its content; its touch interceptor returns
     * false, so touches pass on to the popup's normal handling.
     */
    private PopupWindow createPopup(int layoutId) {
        View popupView = LayoutInflater.from(getContext()).inflate(layoutId, null,
                false);

        final PopupWindow popupWindow1 = new PopupWindow(popupView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow1.setTouchable(true);
        popupWindow1.setFocusable(true);
        popupWindow1.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow1.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent));
        return popupWindow1;
    }


    /**
     * Copies the feed_items array into a fresh list; the caller stores it in the static feedNames.
     */
    private List<String> loadFeedNames() {
        List<String> feeds = new ArrayList<String>();
        Context c = getContext();
        String[] names = c.getResources().getStringArray(R.array.feed_items);
        for (int i = 0; i < names.length; i++) {
            feeds.add(names[i]);
        }
        return feeds;
    }

    /**
     * The API callback only parses. The list goes to the handler as what 1, so feedNames and the
     * popup adapter change on the handler's thread. Empty responses and replies without data are
     * dropped, leaving the resource names in place.
     */
    private void loadTags() {
        Api.getInstance().get("tag", null, new Api.ApiCallBack() {
            @Override
            protected void onSuccess(String response) {
                super.onSuccess(response);
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                Type type = new TypeToken<APIData<List<String>>>(){}.getType();
                APIData<List<String>> list = new Gson().fromJson(response, type);
                if (list != null && list.data != null) {
                    handler.obtainMessage(1, list.getData()).sendToTarget();
                }
            }
        });
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    List<String> tags = (List<String>) msg.obj;
                    // Rebuilds the shared list as the all-feeds label followed by every tag, so 3
                    // tags give 4 entries; the popup is refreshed only while attached, though the
                    // list changes regardless.
                    feedNames.clear();
                    feedNames.add(EvtaTiaApplication.getInstance().getString(R.string.all_feeds));
                    feedNames.addAll(tags);
                    if (!isDetached()) {
                        popupAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    class PopupTabAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getItemName(position);
        }

        @Override
        public int getCount() {
            // At most 11 rows are shown, the all-feeds entry plus 10 tags, even if more tags
            // arrived; an empty list gives 0.
            return ListUtils.isEmpty(feedNames) ? 0 : Math.min(feedNames.size(), 11) ;
        }

        public String getItemName(int position) {
            return ListUtils.isEmpty(feedNames) ? null : feedNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = null;
            // The row's TextView is cached in the view tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.pop_feed_menu_tab_item, parent, false);
                tv = (TextView) convertView.findViewById(R.id.tv_tab_item);
                convertView.setTag(tv);
            } else {
                tv = (TextView) convertView.getTag();
            }
            // Row 0 shows its name as is; the rest are wrapped as #tag#, matching the title set by
            // showTag.
            tv.setText(position == 0 ? getItemName(position) : "#" + getItemName(position) + "#");
            return convertView;
        }
    }

    private void setupPager() {
        // The tab count comes from feed_titles; pages are managed by the child FragmentManager, so
        // they belong to this fragment.
        pagerAdapter = new FeedPagerAdapter(getChildFragmentManager(), getActivity().getResources()
                .getStringArray(R.array.feed_titles));
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public class FeedPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Indexed by page position alongside the two flag arrays, so feed_titles may hold at most
         * four entries; a fifth title would make getItem read past these arrays.
         */
        private String[] tabPaths = { "feeds/new", "feeds/hot",
                "feeds/follow", "feeds/near" };
        /**
         * Per-page flags passed to newFeedInstance: only the first two pages get true for the
         * visibility flag, and no page gets true for the load flag.
         */
        private boolean[] tabVisibleFlags = { true, true, false, false};
        private boolean[] tabLoadFlags = { false, false, false, false};
        private String[] tabTitles;

        public FeedPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.tabTitles = titles;
        }

        @Override
        public int getCount() {
            return tabTitles != null ? tabTitles.length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a fresh list fragment from the page's path, the user id, the position and
            // both flags; a state pager adapter may call this again for a page it destroyed
            // earlier.
            FeedListFragment fragment = (FeedListFragment) FeedListFragment.newFeedInstance(
                    tabPaths[position], EvtaTiaApplication.getInstance().getUid(), position,
                    tabLoadFlags[position], tabVisibleFlags[position], DiscoverFragment.this);
            fragment.setActivityBridge(DiscoverFragment.this);
            return fragment;

        }

    }


    /**
     * 移除标签动态fragment，有移除时返回true
     */
    public boolean removeTagFragment() {
        // Returns false and changes nothing when no tag feed is showing.
        boolean removed = false;
        if (null != tagFragment) {
            getChildFragmentManager().beginTransaction().remove(tagFragment).commit();
            tagFragment = null;
            removed = true;
        }
        return removed;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again, it retakes the host's shared title, arrow and menu button.
        if (!hidden) {
            updateTabTitle();
            getActivityHost().menuButton.setOnClickListener(this);
        }
    }
}
