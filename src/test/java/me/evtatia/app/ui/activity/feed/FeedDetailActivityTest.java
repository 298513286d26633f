package me.evtatia.app.ui.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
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
import me.evtatia.app.ui.activity.FeedDetailActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.ui.activity.welcome.LoginActivity;

/** A feed's detail screen: commenting (which needs a login), liking and unliking. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeedDetailActivityTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();

    private FeedDetailActivity open(String pid) {
        SocialTestSupport.bindPlayer();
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
    public void likeAndUnlike() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        String pid = SocialTestSupport.feedWith("New week, new chord");
        FeedDetailActivity activity = open(pid);
        TextView count = activity.findViewById(R.id.like_count);
        AccountTestSupport.await(() -> count.getText().toString().matches("\\d+"));
        int before = likes(pid);
        activity.findViewById(R.id.ll_like_feed).performClick();
        assertEquals(String.valueOf(before + 1), count.getText().toString());
        AccountTestSupport.await(() -> likes(pid) == before + 1);
        RecyclerView heads = activity.findViewById(R.id.gallery_like_list);
        assertEquals(before + 1, heads.getAdapter().getItemCount());

        activity.findViewById(R.id.ll_like_feed).performClick();
        assertEquals(String.valueOf(before), count.getText().toString());
        AccountTestSupport.await(() -> likes(pid) == before);
    }

    private static int likes(String pid) throws Exception {
        return SocialTestSupport.get("v2/posts/detail/" + pid + "?type=5").getAsJsonObject().get("likes_count").getAsInt();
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
