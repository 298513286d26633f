package me.evtatia.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.service.EvtaTiaPlayerService;
import me.evtatia.app.ui.activity.AlbumListActivity;
import me.evtatia.app.ui.activity.EvtaTiaActivity;
import me.evtatia.app.ui.activity.SearchMainActivity;
import me.evtatia.app.ui.activity.StartedScreens;
import me.evtatia.app.ui.activity.UsersNearActivity;
import me.evtatia.app.ui.activity.WebPageActivity;
import me.evtatia.app.ui.activity.feed.SocialTestSupport;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** The main screen's discover tab (its feed tabs and the tag filter) and recommendations tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeedTabsTest {
    @Rule
    public final StandInServer server = new StandInServer();

    /** The real application, with the player service the main screen and its feed lists bind to. */
    @Before
    public void startApp() {
        AppUnderTest.start();
        SocialTestSupport.bindPlayer();
    }

    @Test
    public void tabsLoadFeedsWithTheAdAndTheTagPopupFilters() throws Exception {
        AccountTestSupport.signIn("13800000002", "student1");
        here(39.91, 116.40);
        EvtaTiaActivity main = mainScreen();
        DiscoverFragment discover = openTab(main, R.id.main_tab_discover, DiscoverFragment.class);
        ViewPager pager = discover.getView().findViewById(R.id.pager);

        // new: both posts, then the embedded start ad; the last page, so no footer row
        FeedListFragment newTab = tab(discover, "feeds/new");
        AccountTestSupport.await(() -> newTab.adapter.getItemCount() == 3);
        assertEquals(1, newTab.adapter.getItemViewType(2));
        assertEquals("0", newTab.lastId);
        // a tap on the ad opens its page
        newTab.recyclerView.measure(0, 0);
        newTab.recyclerView.layout(0, 0, 480, 4000);
        newTab.recyclerView.getChildAt(2).performClick();
        assertEquals(server.get().base() + "/pages/community-picks", StartedScreens.next(WebPageActivity.class).getStringExtra("url"));

        // hot, then follow: Mia follows no one, so the follow tab is empty with its tip
        FeedListFragment hotTab = tab(discover, "feeds/hot");
        AccountTestSupport.await(() -> hotTab.adapter.getItemCount() == 3);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        FeedListFragment followTab = tab(discover, "feeds/follow");
        AccountTestSupport.await(() -> followTab.lastId.equals("0"));
        assertEquals(0, followTab.adapter.getItemCount());
        TextView tips = followTab.getView().findViewById(R.id.tips);
        assertEquals(main.getString(R.string.feed_no_follow_tips), tips.getText().toString());

        // near: Teacher Lin and Mia post from within a kilometre of the phone's fix
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        FeedListFragment nearTab = tab(discover, "feeds/near");
        AccountTestSupport.await(() -> nearTab.adapter.getItemCount() == 2);

        // the tag popup, filled from GET tag, filters the feeds to the "chords" tag
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        main.getActionBarHolder().titleText.performClick();
        ListView popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
        AccountTestSupport.await(() -> popup.getAdapter().getCount() == 6);
        shadowOf(popup).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        FeedListFragment tagTab = tab(discover, "feeds/tag");
        AccountTestSupport.await(() -> tagTab.adapter.getItemCount() == 1);
        assertEquals("#chords#", main.getActionBarHolder().titleText.getText().toString());
    }

    @Test
    public void recommendationsShowBannerAlbumsUsersAndFeeds() throws Exception {
        EvtaTiaActivity main = mainScreen();
        ToolFragment tool = openTab(main, R.id.main_tab_tool, ToolFragment.class);
        RecyclerView list = tool.getView().findViewById(R.id.spring_refresh_content);
        // the hot picture banner, three albums two to a row, the users row, the two goods in one
        // row, two feeds in one row; feeds/recomm answers its last page, so no footer
        AccountTestSupport.await(() -> list.getAdapter().getItemCount() == 6);
        int[] kinds = {1, 3, 3, 2, 4, 5};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], list.getAdapter().getItemViewType(i));
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        assertEquals(6, list.getChildCount());
        View usersRow = list.getChildAt(3); // the list lays itself out again once another screen opens

        View goodsRow = list.getChildAt(4);
        assertEquals("Capo", ((TextView) goodsRow.findViewById(R.id.title1)).getText().toString());

        // "more" on the first albums row opens the recommended albums: all three, two a row
        list.getChildAt(1).findViewById(R.id.more).performClick();
        AlbumListActivity albums = StartedScreens.open(AlbumListActivity.class);
        AccountTestSupport.await(() -> SocialTestSupport.listCount(albums.findViewById(R.id.fragment_container)) == 2);

        // "more" on the users row opens the recommended users
        usersRow.findViewById(R.id.more).performClick();
        Intent more = StartedScreens.next(UsersNearActivity.class);
        assertEquals(1, more.getIntExtra("user_type", 0));
        UsersNearActivity users = Robolectric.buildActivity(UsersNearActivity.class, more).setup().get();
        AccountTestSupport.await(() -> SocialTestSupport.listCount(users.findViewById(android.R.id.content)) == 3);

        // a goods column opens the store page, for a signed-in user
        AccountTestSupport.signIn("13800000002", "student1");
        goodsRow.findViewById(R.id.column1).performClick();
        assertEquals(server.get().base() + "/pages/store", StartedScreens.next(WebPageActivity.class).getStringExtra("url"));
    }

    @Test
    public void recommendationsStopHearingThePlayerOnceTheScreenCloses() throws Exception {
        EvtaTiaPlayerService player = SocialTestSupport.bindPlayer();
        ActivityController<EvtaTiaActivity> main = Robolectric.buildActivity(EvtaTiaActivity.class).setup();
        RecyclerView list = openTab(main.get(), R.id.main_tab_tool, ToolFragment.class).getView().findViewById(R.id.spring_refresh_content);
        AccountTestSupport.await(() -> list.getAdapter().getItemCount() == 6);
        final int[] rebinds = new int[1];
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rebinds[0]++;
            }
        });
        player.onStateChanged(PlaybackStateCompat.STATE_PAUSED);
        assertEquals(1, rebinds[0]);
        main.destroy();
        player.onStateChanged(PlaybackStateCompat.STATE_PLAYING);
        assertEquals(1, rebinds[0]);
    }

    @Test
    public void discoverMenuOpensTheSearchByTag() throws Exception {
        EvtaTiaActivity main = mainScreen();
        openTab(main, R.id.main_tab_discover, DiscoverFragment.class);
        main.getActionBarHolder().menuButton.performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_tv_2).performClick();
        SearchMainActivity search = StartedScreens.open(SearchMainActivity.class);
        EditText box = search.findViewById(R.id.editor);
        box.setText("practice");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AccountTestSupport.await(() -> SocialTestSupport.listCount(search.findViewById(R.id.container)) == 1);
    }

    /** The main screen with the given bottom tab checked, and that tab's fragment. */
    private static <T extends Fragment> T openTab(EvtaTiaActivity main, int tabId, Class<T> kind) {
        ((RadioGroup) main.findViewById(R.id.main_tab)).check(tabId);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return kind.cast(f);
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    private static EvtaTiaActivity mainScreen() {
        return Robolectric.buildActivity(EvtaTiaActivity.class).setup().get();
    }

    /** The phone's GPS fix, as the location stand-in reads it. */
    private static void here(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static FeedListFragment tab(DiscoverFragment discover, String url) {
        for (Fragment f : discover.getChildFragmentManager().getFragments()) {
            if (f instanceof FeedListFragment && url.equals(((FeedListFragment) f).url)) return (FeedListFragment) f;
        }
        throw new AssertionError("no tab " + url);
    }
}
