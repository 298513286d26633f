package me.evtatia.app.ui.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calmetro.evtatia.R;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.FeedDetailActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.ui.activity.welcome.LoginActivity;
import me.evtatia.server.BackendServer;

/** Commenting on and liking a feed from its detail screen; commenting needs a login. */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailActivityTest {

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

    private FeedDetailActivity open(String pid) {
        Intent intent = FeedDetailActivity.createIntent(RuntimeEnvironment.getApplication(), pid, null, 1001, 5);
        return Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
    }

    @Test
    public void commentsAndLikes() throws Exception {
        AccountTestSupport.signIn("13800000002", "student1");
        String pid = SocialTestSupport.feedWith("New week, new chord");
        FeedDetailActivity activity = open(pid);
        AccountTestSupport.await(() -> SocialTestSupport.get("v2/posts/detail/" + pid + "?type=5") != null);

        ((EditText) activity.findViewById(R.id.et_sendmessage)).setText("Nice voicing");
        activity.findViewById(R.id.btn_send).performClick();
        AccountTestSupport.await(() -> SocialTestSupport.get("v2/posts/comments/" + pid).toString().contains("Nice voicing"));

        activity.findViewById(R.id.ll_like_feed).performClick();
        AccountTestSupport.await(() -> {
            JsonObject detail = SocialTestSupport.get("v2/posts/detail/" + pid + "?type=5").getAsJsonObject();
            return detail.get("likes_count").getAsInt() == 1;
        });
    }

    @Test
    public void commentNeedsLogin() throws Exception {
        String pid = SocialTestSupport.feedWith("New week, new chord");
        FeedDetailActivity activity = open(pid);
        ((EditText) activity.findViewById(R.id.et_sendmessage)).setText("Nice voicing");
        activity.findViewById(R.id.btn_send).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(!SocialTestSupport.get("v2/posts/comments/" + pid).toString().contains("Nice voicing"));
    }
}
