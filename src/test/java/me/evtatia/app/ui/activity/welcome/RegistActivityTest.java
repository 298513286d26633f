/*
 * Fills the sign-up form and checks the SMS-code flow and the rule that the two passwords must
 * match. open() starts the app and builds a fresh RegistActivity for each test, and fill() writes
 * all four fields in one call. In the success case the code field stays empty until the code
 * request is accepted, then it is typed before submit. The activity then finishes, the application
 * holds a login, and ProfileCompletedActivity starts next.
 */
package me.evtatia.app.ui.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.StandInServer;
import me.evtatia.app.AppUnderTest;

/** Sign-up with an SMS code: a new account is signed in and asked to complete its profile. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegistActivityTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();
    private RegistActivity activity;


    @Before
    public void open() {
        AppUnderTest.start();
        activity = Robolectric.buildActivity(RegistActivity.class).setup().get();
    }

    /**
     * Sets phone, SMS code, password and confirmation in that order; an empty string leaves that
     * field blank.
     */
    private void fill(String phone, String code, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.code)).setText(code);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.password2)).setText(confirm);
    }

    @Test
    public void registersWithSmsCodeAndOpensProfileCompletion() throws Exception {
        // The two tests use different phone numbers, ending 78 and 79, on the server the whole
        // class shares.
        fill("13912345678", "", "secret1", "secret1");
        final TextView coder = (TextView) activity.findViewById(R.id.coder);
        coder.performClick();
        // the code request is accepted: the resend countdown runs
        AccountTestSupport.await(() -> coder.getText().toString().contains("秒"));
        ((EditText) activity.findViewById(R.id.code)).setText("1234");
        // Submit comes only after the code is typed, because the code request must be accepted
        // first.
        activity.findViewById(R.id.submit).performClick();
        AccountTestSupport.await(() -> activity.isFinishing());
        // A non-null login shows that the new account was signed in, not merely created.
        assertNotNull(EvtaTiaApplication.getInstance().getLogin());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileCompletedActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void passwordsThatDifferAreRefusedEvenWhenShown() throws Exception {
        fill("13912345679", "1234", "secret1", "secret2");
        // Showing the passwords does not skip the check: submit still compares the two fields.
        activity.findViewById(R.id.password_switchor).performClick();
        activity.findViewById(R.id.submit).performClick();
        // The awaited toast is the evidence of refusal, and the next line confirms the screen
        // stays open.
        assertEquals("2次输入密码不一致", AccountTestSupport.awaitToast());
        assertFalse(activity.isFinishing());
    }
}
