/*
 * Walks the app by touch from the splash screen through phone sign-in into the main screen on a
 * 360x740 dp xhdpi configuration, with the ServerUnderTest rule in place throughout. Every tap
 * goes through the local tap helper, which first asserts that ScreenCheck finds no faults on the
 * whole screen, so each screen reached is checked before leaving it. The add-feed popup is checked
 * on its own against the full window, then closed by touch, and the walk ends by checking the
 * selected tab and the final screen.
 */
package me.evtatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.calmetro.evtatia.R;

import java.time.Duration;
import java.util.Collections;

import me.evtatia.app.ui.activity.EvtaTiaActivity;
import me.evtatia.app.ui.activity.SplashActivity;
import me.evtatia.app.ui.activity.StartedScreens;
import me.evtatia.app.ui.activity.feed.SocialTestSupport;
import me.evtatia.app.ui.activity.welcome.AccountActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The way in from the start on a 360 by 740 dp phone, by touch: the welcome buttons, the phone
 * sign-in, then each tab of the main screen and the add-feed popup. On every screen each shown
 * control and text is to have a size, lie on the screen and be the one a finger reaches.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenWalkTest {
    @Rule
    public final ServerUnderTest server = new ServerUnderTest();

    @Test
    public void eachScreenFromTheStartIsWholeAndReachedByTouch() throws Exception {
        // Must run before the main screen is opened, since it binds to the player service on
        // start.
        SocialTestSupport.bindPlayer();      // the host's part: the player service the main screen binds to

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash timer (1 s), and the start ad's time (3.6 s) when START's reply was cached first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Runs only after the idle above, so the splash's timers have had the full 5 s.
        tap(splash, R.id.login);

        AccountActivity account = StartedScreens.open(AccountActivity.class);
        ((EditText) account.findViewById(R.id.username)).setText("13800000002");
        ((EditText) account.findViewById(R.id.password)).setText("student1");
        // The credentials are set directly, not typed, since only the touch on submit is under
        // test.
        tap(account, R.id.submit);

        EvtaTiaActivity main = StartedScreens.open(EvtaTiaActivity.class);
        // AccountTestSupport.runFor(1000) is called before each tap, so the screen is checked
        // after that run rather than mid-change.
        for (int tab : new int[]{R.id.main_tab_qupu, R.id.main_tab_discover, R.id.main_add_feed}) {
            AccountTestSupport.runFor(1000);
            tap(main, tab);
        }
        // The open popup covers the screen: its own controls count, and its close button shuts it.
        View popup = main.findViewById(R.id.add_feeds_popup);
        // Only the popup's own views are judged, but touches are routed from the decor view, so
        // any popup control under another view still fails.
        assertEquals(Collections.emptyList(), ScreenCheck.faults(main.getWindow().getDecorView(), popup));
        ScreenCheck.tap(main.getWindow().getDecorView(), popup.findViewById(R.id.imv_close));
        // Shows the close tap reached its control and acted.
        assertFalse(popup.isShown());
        for (int tab : new int[]{R.id.main_tab_tool, R.id.main_tab_me_deco}) {
            AccountTestSupport.runFor(1000);
            tap(main, tab);
        }
        // Touching the decoration view must end with the "me" radio button checked, so a touch
        // there has to reach the tab.
        assertEquals(R.id.main_tab_me, ((RadioGroup) main.findViewById(R.id.main_tab)).getCheckedRadioButtonId());
        AccountTestSupport.runFor(1000);
        assertWhole(main);
    }

    /** Checks the screen as it stands, then touches the control. */
    private static void tap(Activity screen, int id) {
        // A fault fails with the activity's class name as the message, before any touch is made.
        assertWhole(screen);
        View root = screen.getWindow().getDecorView();
        View control = screen.findViewById(id);
        // faults skips hidden views, so this states plainly that the control is on show before it
        // is touched.
        assertTrue(ScreenCheck.name(control) + " is not shown", control.isShown());
        ScreenCheck.tap(root, control);
    }

    private static void assertWhole(Activity screen) {
        assertEquals(screen.getClass().getSimpleName(), Collections.emptyList(),
                ScreenCheck.faults(screen.getWindow().getDecorView()));
    }
}
