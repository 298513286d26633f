package me.evtatia.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.EvtaTiaActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.server.BackendServer;

/** The discover tab of the main screen: its feed tabs and the tag filter, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DiscoverFragmentTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        Api.useServer(server.base());
        MainTabTestSupport.startApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tabsLoadFeedsWithTheAdAndTheTagPopupFilters() throws Exception {
        AccountTestSupport.signIn("13800000002", "student1");
        here(39.91, 116.40);
        EvtaTiaActivity main = MainTabTestSupport.mainScreen();
        DiscoverFragment discover = MainTabTestSupport.openTab(main, R.id.main_tab_discover, DiscoverFragment.class);
        ViewPager pager = discover.getView().findViewById(R.id.pager);

        // new: both posts, then the embedded start ad; the last page, so no footer row
        FeedListFragment newTab = tab(discover, "feeds/new");
        AccountTestSupport.await(() -> newTab.adapter.getItemCount() == 3);
        assertEquals(1, newTab.adapter.getItemViewType(2));
        assertEquals("0", newTab.lastId);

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
