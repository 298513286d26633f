package me.evtatia.app.ui.activity.feed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.StandInServer;
import me.evtatia.app.AppUnderTest;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.UserProfileActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.utils.MessageObj;

/** Following another user from their profile. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserProfileActivityTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();

    @Test
    public void followsFromProfile() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        Intent intent = UserProfileActivity.createIntent(RuntimeEnvironment.getApplication(), 1001, "Teacher Lin", null);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        TextView follow = (TextView) activity.findViewById(R.id.tv_follow);
        follow.performClick();
        assertEquals(activity.getString(R.string.followed), follow.getText().toString());
        AccountTestSupport.await(UserProfileActivityTest::isFollowing);
    }

    /** The profile reply says the signed-in user now follows 1001. */
    private static boolean isFollowing() throws Exception {
        final boolean[] following = new boolean[1];
        final boolean[] done = new boolean[1];
        Api.getInstance().requestUserHome(false, 1001, MessageObj.obtain(
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            following[0] = ((MessageObj.Msg) msg.obj).result.contains("\"is_my_following\":true");
                            done[0] = true;
                        }
                    }
                }, 0, 0));
        AccountTestSupport.await(() -> done[0]);
        return following[0];
    }
}
