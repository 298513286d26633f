/*
 * Drives the login screen's sign-in buttons under Robolectric against a StandInServer shared by
 * the class, then checks which platform the application's login records and which screen opens
 * next. For each test, open() starts the app and builds a fresh LoginActivity; the test clicks one
 * button and polls with AccountTestSupport.await until the screen finishes. The QQ test carries on
 * into ProfileCompletedActivity using the intent the login screen started. The guest test signs in
 * while a guest main screen is still open and checks that the new main screen shows the signed-in
 * account.
 */
package me.evtatia.app.ui.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.calmetro.evtatia.R;
import com.calmetro.evtatia.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.ui.activity.EvtaTiaActivity;
import me.evtatia.app.ui.activity.StartedScreens;
import me.evtatia.app.ui.activity.feed.SocialTestSupport;

/** The welcome buttons: QQ, WeChat and Weibo sign-in through their stand-ins and POST third, and guest entry then sign-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginActivityTest {

    /**
     * A class rule, so one server instance serves every test here and is already running when
     * open() is called.
     */
    @ClassRule
    public static final StandInServer server = new StandInServer();
    private LoginActivity activity;

    @Before
    public void open() {
        // The application is started before the activity is built, so each test begins from a
        // started app.
        AppUnderTest.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void newQqUserSignsInAndCompletesTheProfile() throws Exception {
        activity.findViewById(R.id.qq).performClick();
        // The click only starts sign-in, so the test polls until the screen finishes itself after
        // the server answers.
        AccountTestSupport.await(() -> activity.isFinishing());
        assertEquals("qq", EvtaTiaApplication.getInstance().getLogin().getPlatform());
        // Only the prefix of the QQ name is fixed, so the assertion checks startsWith rather than
        // the whole name.
        assertTrue(EvtaTiaApplication.getInstance().getLogin().getQq_name().startsWith("QQ用户"));
        // getNextStartedActivity takes the intent the login screen started, and the test reuses it
        // to build the profile screen the way the system would.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileCompletedActivity.class.getName(), next.getComponent().getClassName());

        // Building from the captured intent hands its extras to ProfileCompletedActivity.
        ProfileCompletedActivity profile = Robolectric.buildActivity(ProfileCompletedActivity.class, next).setup().get();
        ((EditText) profile.findViewById(R.id.nickname)).setText("Strummer");
        profile.findViewById(R.id.submit).performClick();
        AccountTestSupport.await(() -> profile.isFinishing());
        // The nickname typed on the profile screen must now be on the application's login.
        assertEquals("Strummer", EvtaTiaApplication.getInstance().getLogin().getNickname());
        assertEquals(EvtaTiaActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newWeChatUserSignsIn() throws Exception {
        activity.findViewById(R.id.wx).performClick();
        // WeChat answers in the app's entry screen; the test starts it as the system does
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Both screens must finish before the login is read: the entry screen finishes after
        // passing control on, and the login screen finishes as well.
        AccountTestSupport.await(() -> activity.isFinishing() && entry.isFinishing());
        assertEquals("weixin", EvtaTiaApplication.getInstance().getLogin().getPlatform());
        // Profile completion is started by the entry screen, not by the login screen, so it is
        // read from entry's shadow.
        assertEquals(ProfileCompletedActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weiboSignsIn() throws Exception {
        activity.findViewById(R.id.sina).performClick();
        AccountTestSupport.await(() -> activity.isFinishing());
        assertEquals("sina", EvtaTiaApplication.getInstance().getLogin().getPlatform());
    }

    @Test
    public void guestEntersTheMainScreenAndSignsInToTheirOwn() throws Exception {
        SocialTestSupport.bindPlayer();
        activity.findViewById(R.id.youke).performClick();
        // Guest entry finishes the login screen at once, with no server round trip, so there is no
        // wait here.
        assertTrue(activity.isFinishing());
        StartedScreens.open(EvtaTiaActivity.class);
        // signing in starts the user's main screen while the guest's still stands
        AccountTestSupport.signIn("13800000002", "student1");
        // This second open returns the main screen that the sign-in started, not the guest's.
        EvtaTiaActivity main = StartedScreens.open(EvtaTiaActivity.class);
        ((RadioGroup) main.findViewById(R.id.main_tab)).check(R.id.main_tab_me);
        // The profile tab loads asynchronously, so the test polls the whole window text until the
        // account's name appears.
        AccountTestSupport.await(() -> shadowOf(main.getWindow().getDecorView()).innerText().contains("Mia"));
    }
}
