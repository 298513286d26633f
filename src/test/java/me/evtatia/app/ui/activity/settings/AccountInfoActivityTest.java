/*
 * Tests that a nickname set on the nickname screen is saved. The test answers the nickname
 * screen's result itself, then saves the profile. It waits until the screen finishes and reads the
 * nickname from the application's stored login, which shows both that the server call completed
 * and that the local copy was updated.
 */
package me.evtatia.app.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calmetro.evtatia.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.StandInServer;
import me.evtatia.app.AppUnderTest;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** Editing the profile: a new nickname is saved to the server and to the stored login. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountInfoActivityTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();

    @Test
    public void savesNewNickname() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        AccountInfoActivity activity = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        activity.findViewById(R.id.title2).performClick();
        // Checking the started class first makes sure that the result sent below goes to the
        // nickname request and not to some other screen.
        Intent nicknameScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingNickNameActivity.class.getName(), nicknameScreen.getComponent().getClassName());
        shadowOf(activity).receiveResult(nicknameScreen, Activity.RESULT_OK, new Intent().putExtra("result_nick_name", "Mia Chen"));
        activity.findViewById(R.id.save).performClick();
        // The screen finishes only after the save request returns, so waiting here keeps the check
        // below from running before the server has answered.
        AccountTestSupport.await(() -> activity.isFinishing());
        assertEquals("Mia Chen", EvtaTiaApplication.getInstance().getLogin().getNickname());
    }
}
