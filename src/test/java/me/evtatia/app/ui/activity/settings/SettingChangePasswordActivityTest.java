/*
 * Tests the password change form of the signed-in account. Before each test a new backend is
 * started on a free port, the API client is pointed at it, the user signs in and the screen is
 * built. After each test the backend is stopped, so a changed password never reaches the next
 * test. fill enters the three fields and presses commit.
 */
package me.evtatia.app.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.calmetro.evtatia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.server.BackendServer;

/** Changing the password of the signed-in account. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingChangePasswordActivityTest {

    private BackendServer server;
    private SettingChangePasswordActivity activity;

    @After
    public void stopServer() {
        server.stop();
    }

    @Before
    public void open() throws Exception {
        AppUnderTest.start();
        // a fresh server per test: one test changes the password
        server = BackendServer.start(0);
        // Must come before signIn, or the sign-in would go to whatever server the client used
        // before.
        Api.useServer(server.base());
        AccountTestSupport.signIn("13800000003", "student2");
        activity = Robolectric.buildActivity(SettingChangePasswordActivity.class).setup().get();
    }

    private void fill(String current, String fresh, String confirm) {
        ((EditText) activity.findViewById(R.id.crr_psw)).setText(current);
        ((EditText) activity.findViewById(R.id.new_psw)).setText(fresh);
        ((EditText) activity.findViewById(R.id.sure_psw)).setText(confirm);
        activity.findViewById(R.id.commit_btn).performClick();
    }

    @Test
    public void changesPassword() throws Exception {
        fill("student2", "changed2", "changed2");
        AccountTestSupport.await(() -> activity.isFinishing());
        // Signing in again with the new password only works if the server accepted the change;
        // 1003 is this account's user id.
        assertEquals(1003, AccountTestSupport.signIn("13800000003", "changed2").getUid());
    }

    @Test
    public void newPasswordsMustMatch() {
        fill("student2", "changed2", "changed3");
        // The mismatch is caught on the client before any request is sent, so the toast is already
        // there and the screen does not close.
        assertEquals("两次输入的密码必须一致", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
