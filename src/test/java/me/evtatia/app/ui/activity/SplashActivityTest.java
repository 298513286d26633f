/*
 * Runs the app's start-up path against a BackendServer that a fresh setup starts for each test.
 * Before each test, the host's binding is also wired so that a bind to EvtaTiaPlayerService
 * receives the binder of a real service instance. One test lets the splash timers run out while
 * logged out, enters as a guest, and visits every tab of the main screen, checking that only one
 * tab's fragment is visible at a time. The other signs in, opens the splash while the start ad
 * shows, and presses back, expecting no next screen and splash_day still at 0.
 */
package me.evtatia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;
import android.widget.ViewAnimator;

import com.calmetro.evtatia.R;

import java.time.Duration;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.net.Api;
import me.evtatia.app.service.EvtaTiaPlayerService;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.ui.fragment.DiscoverFragment;
import me.evtatia.app.ui.fragment.MyProfileFragment;
import me.evtatia.app.ui.fragment.PracticeFragment;
import me.evtatia.app.ui.fragment.ToolFragment;
import me.evtatia.app.ui.fragment.WebViewFragment;
import me.evtatia.app.util.PreferenceHelper;
import me.evtatia.app.utils.ObjectCache;
import me.evtatia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import me.evtatia.app.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SplashActivityTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Api.useServer sends the app's requests to the base address that this test's server
        // reports.
        server = BackendServer.start(0);
        Api.useServer(server.base());
        // The host's part of binding: the player service the main screen binds to.
        Application app = AppUnderTest.start();
        // Registering this service's binder under its ComponentName means that a later bindService
        // for that component, such as the main screen's, connects to this instance.
        EvtaTiaPlayerService player = Robolectric.buildService(EvtaTiaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EvtaTiaPlayerService.class),
                player.onBind(new Intent(app, EvtaTiaPlayerService.class)));
    }

    @After
    public void stopServer() {
        // A new server starts before every test, so each one is stopped here.
        server.stop();
    }

    @Test
    public void loggedOutStartShowsWelcomeAndGuestReachesEachTab() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash timer (1 s), and the start ad's time (3.6 s) when START's reply was cached first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Child 2 of the ViewAnimator is the page that holds the youke guest button checked on the
        // next line.
        assertEquals(2, ((ViewAnimator) splash.findViewById(R.id.viewanimator)).getDisplayedChild());
        assertTrue(splash.findViewById(R.id.youke).isShown());

        splash.findViewById(R.id.youke).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(EvtaTiaActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing shows that splash called finish after it started the main screen.
        assertTrue(splash.isFinishing());

        // The main screen is built from the intent that splash started, so it receives whatever
        // extras splash put in.
        EvtaTiaActivity main = Robolectric.buildActivity(EvtaTiaActivity.class, next).setup().get();
        RadioGroup tabs = main.findViewById(R.id.main_tab);
        // At start the kecheng tab is checked and its WebViewFragment is the visible fragment.
        assertEquals(R.id.main_tab_kecheng, tabs.getCheckedRadioButtonId());
        assertShowing(main, WebViewFragment.class);

        int[] ids = {R.id.main_tab_qupu, R.id.main_tab_discover, R.id.main_tab_tool, R.id.main_tab_me, R.id.main_tab_kecheng};
        Class<?>[] kinds = {PracticeFragment.class, DiscoverFragment.class, ToolFragment.class, MyProfileFragment.class, WebViewFragment.class};
        // The loop ends on kecheng again, so it also checks switching back to a tab whose fragment
        // already exists.
        for (int i = 0; i < ids.length; i++) {
            tabs.check(ids[i]);
            // Idling the main looper lets the fragment transaction for the new tab run before
            // visibility is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertShowing(main, kinds[i]);
        }
    }

    @Test
    public void backWhileTheStartAdShowsLeavesWithNothingMoreDone() throws Exception {
        AccountTestSupport.signIn("13800000002", "student1");
        // Signing in starts the main screen, so clearing it here leaves getNextStartedActivity
        // below to see only what splash starts.
        shadowOf(EvtaTiaApplication.getInstance()).clearNextStartedActivities(); // the main screen a sign-in opens
        // The splash shows its ad only when the reply for start?type=1 is already cached, so the
        // test first waits until that cache entry exists.
        String start = Api.getInstance().getCacheKey("start?type=1");
        AccountTestSupport.await(() -> ObjectCache.getInstance(EvtaTiaApplication.getInstance()).readString(start) != null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the one-second splash timer the ViewAnimator shows child 1, the ad page.
        assertEquals(1, ((ViewAnimator) splash.findViewById(R.id.viewanimator)).getDisplayedChild());

        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        // Idling for five seconds passes the ad's 3.6 s, which proves that no delayed task still
        // opens a screen or stores splash_day after back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(0, PreferenceHelper.getInstance().getInt("splash_day"));
    }

    /** Exactly the fragment of the given kind is shown; the other tabs' fragments are hidden. */
    private static void assertShowing(EvtaTiaActivity main, Class<?> kind) {
        // Every fragment in the manager is checked: it must be shown exactly when it is of the
        // given kind, and a failure is labelled with its simple name.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertEquals(f.getClass().getSimpleName(), kind.isInstance(f), !f.isHidden());
        }
    }
}
