/*
 * Drives the phone-and-password form of AccountActivity against a StandInServer shared by the
 * class. A valid pair finishes the screen and leaves the application holding a login with uid 1001
 * on the "tel" platform. An empty phone, or a password of five characters, is refused with a
 * toast. The refusals are read from ShadowToast without waiting, because those checks raise the
 * toast during the click itself.
 */
package me.evtatia.app.ui.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.calmetro.evtatia.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.StandInServer;
import me.evtatia.app.AppUnderTest;

/** Phone and password login against the stand-in server, and the login form's input checks. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountActivityTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();
    private AccountActivity activity;


    @Before
    public void open() {
        AppUnderTest.start();
        activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    /**
     * Types both fields and presses submit; the result is whatever the click does at once, plus
     * any reply the caller then waits for.
     */
    private void submit(String phone, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(phone);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.submit).performClick();
    }

    @Test
    public void logsInWithPhoneAndPassword() throws Exception {
        submit("13800000001", "teacher1");
        // Login needs a server reply, so the wait idles the main looper until the screen finishes.
        AccountTestSupport.await(() -> activity.isFinishing());
        assertEquals(1001, EvtaTiaApplication.getInstance().getLogin().getUid());
        assertEquals("tel", EvtaTiaApplication.getInstance().getLogin().getPlatform());
    }

    @Test
    public void emptyPhoneIsRefused() {
        // An empty phone fails the username format check before any login is attempted, so the
        // screen stays open.
        submit("", "teacher1");
        assertEquals("用户名格式不对", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void passwordShorterThanSixIsRefused() {
        // abc12 has five characters, one fewer than the six the form needs.
        submit("13800000001", "abc12");
        assertEquals("密码格式不对", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
