package me.evtatia.app.ui.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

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
import me.evtatia.app.ui.activity.FeedDetailActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.ui.activity.welcome.LoginActivity;

/** Commenting on a feed from its detail screen; commenting needs a login. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeedDetailActivityTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();

    private FeedDetailActivity open(String pid) {
        Intent intent = FeedDetailActivity.createIntent(RuntimeEnvironment.getApplication(), pid, null, 1001, 5);
        return Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
    }

    @Test
    public void comments() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        String pid = SocialTestSupport.feedWith("New week, new chord");
        FeedDetailActivity activity = open(pid);
        AccountTestSupport.await(() -> SocialTestSupport.get("v2/posts/detail/" + pid + "?type=5") != null);

        ((EditText) activity.findViewById(R.id.et_sendmessage)).setText("Nice voicing");
        activity.findViewById(R.id.btn_send).performClick();
        AccountTestSupport.await(() -> SocialTestSupport.get("v2/posts/comments/" + pid).toString().contains("Nice voicing"));
    }

    @Test
    public void commentNeedsLogin() throws Exception {
        AppUnderTest.start();
        String pid = SocialTestSupport.feedWith("New week, new chord");
        FeedDetailActivity activity = open(pid);
        ((EditText) activity.findViewById(R.id.et_sendmessage)).setText("Nice voicing");
        activity.findViewById(R.id.btn_send).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(!SocialTestSupport.get("v2/posts/comments/" + pid).toString().contains("Nice voicing"));
    }
}
