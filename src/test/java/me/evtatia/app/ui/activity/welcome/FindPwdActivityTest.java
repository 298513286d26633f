/*
 * Runs the password-reset form against a StandInServer shared by the class. It enters the phone
 * and presses the first submit to request the SMS code, then enters the code and a new password
 * and submits again. Once the screen finishes, signing in with the new password must return uid
 * 1002, which shows the server stored the change.
 */
package me.evtatia.app.ui.activity.welcome;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.calmetro.evtatia.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;

/** Resetting a forgotten password: the new password signs in afterwards. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FindPwdActivityTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();

    @Test
    public void resetsPasswordWithSmsCode() throws Exception {
        AppUnderTest.start();
        FindPwdActivity activity = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phone)).setText("13800000002");
        // The code is typed right after this click without waiting for a reply.
        activity.findViewById(R.id.submit).performClick();
        ((EditText) activity.findViewById(R.id.code)).setText("4321");
        ((EditText) activity.findViewById(R.id.password)).setText("newpass1");
        activity.findViewById(R.id.submit2).performClick();
        // The screen closes only after the reset reply arrives, so the sign-in below runs after
        // the change is stored.
        AccountTestSupport.await(() -> activity.isFinishing());
        // Signs in without the form; 1002 is the uid expected for the second account.
        assertEquals(1002, AccountTestSupport.signIn("13800000002", "newpass1").getUid());
    }
}
