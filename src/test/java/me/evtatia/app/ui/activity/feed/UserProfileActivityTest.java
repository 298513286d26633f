package me.evtatia.app.ui.activity.feed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.UserProfileActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.server.BackendServer;

/** Following another user from their profile. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
        Api.useServer(server.base());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void followsFromProfile() throws Exception {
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
                            following[0] = String.valueOf(msg.obj).contains("\"is_my_following\":true");
                            done[0] = true;
                        }
                    }
                }, 0, 0));
        AccountTestSupport.await(() -> done[0]);
        return following[0];
    }
}
