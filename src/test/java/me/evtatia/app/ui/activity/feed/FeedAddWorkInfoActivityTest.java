/*
 * Checks the step between a recording and its post: the work-info screen takes a name and,
 * optionally, a cover, then starts the post screen with the file, type, name and images as extras
 * and finishes. One test reads those extras directly. Another hands the started intent to
 * SocialTestSupport.postFrom and reads the stored work back from the server. A third shows that a
 * name made only of whitespace is refused with a toast and the screen stays open. Each test starts
 * the app itself; only the test that posts also signs in.
 */
package me.evtatia.app.ui.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calmetro.evtatia.R;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.model.WorkInfor;
import me.evtatia.app.ui.activity.AddFeedActivity;
import me.evtatia.app.ui.activity.FeedAddWorkInfoActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** A recorded clip or a game's take, once named (and given a cover), goes on to be posted as a work; blanks are no name. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeedAddWorkInfoActivityTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();

    @Test
    public void namedClipWithACoverGoesOnToBePosted() throws Exception {
        AppUnderTest.start();
        // The 4 given here comes back unchanged as the "type" extra of the post intent.
        Intent intent = FeedAddWorkInfoActivity.newIntentForFile(RuntimeEnvironment.getApplication(), "/sdcard/take.mp3", 4);
        FeedAddWorkInfoActivity activity = Robolectric.buildActivity(FeedAddWorkInfoActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.ed_name)).setText("Lullaby");
        // The add-pictures button starts a picker, and its intent is read below so the result can
        // be matched to it.
        activity.findViewById(R.id.imv_add_pics).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        ArrayList<String> cover = new ArrayList<>(Arrays.asList("/sdcard/cover.jpg"));
        // A single cover path is returned under the same "MultiPhotosSelect" key that the picker
        // result uses elsewhere.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("MultiPhotosSelect", cover));
        // Tapping the right action-bar container with a name set moves on to the post screen.
        activity.findViewById(R.id.actionbar_right_container).performClick();

        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddFeedActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(4, post.getIntExtra("type", 0));
        assertEquals("/sdcard/take.mp3", post.getStringExtra("filepath"));
        assertEquals("Lullaby", post.getStringExtra("workname"));
        // The images do not arrive as a top-level extra: they sit in a "bundle" extra under
        // "images", with the same paths that were picked.
        assertEquals(cover, post.getBundleExtra("bundle").getStringArrayList("images"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gameTakeIsPostedAsAWorkOfItsSong() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        // The argument is taken from the clock, so each run passes a different value.
        WorkInfor work = SocialTestSupport.gameTake(String.valueOf(System.currentTimeMillis()));
        Intent intent = FeedAddWorkInfoActivity.newIntent(RuntimeEnvironment.getApplication(), work, null);
        FeedAddWorkInfoActivity info = Robolectric.buildActivity(FeedAddWorkInfoActivity.class, intent).setup().get();
        ((EditText) info.findViewById(R.id.ed_name)).setText("MorningStroll");
        info.findViewById(R.id.actionbar_right_container).performClick();

        // postFrom takes the intent the info screen started and posts it with the given text.
        SocialTestSupport.postFrom(shadowOf(info).getNextStartedActivity(), "My best run so far");

        // A work is read through the works detail route, not the posts route, but it is found by
        // the same text lookup.
        JsonObject post = SocialTestSupport.get("v2/works/detail/" + SocialTestSupport.feedWith("best run")).getAsJsonObject();
        assertEquals("s1", post.get("mid").getAsString());
        assertEquals(83, post.get("works_score").getAsInt());
        assertTrue(post.get("media").getAsString().endsWith(".mp3"));
    }

    @Test
    public void blankNameIsRefused() throws Exception {
        AppUnderTest.start();
        Intent intent = FeedAddWorkInfoActivity.newIntentForFile(RuntimeEnvironment.getApplication(), "/sdcard/take.mp3", 4000);
        FeedAddWorkInfoActivity activity = Robolectric.buildActivity(FeedAddWorkInfoActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.ed_name)).setText(" \n ");
        activity.findViewById(R.id.actionbar_right_container).performClick();
        // The refusal comes as the no_work_name toast, and the screen does not move on.
        assertEquals(activity.getString(R.string.no_work_name), AccountTestSupport.awaitToast());
        assertFalse(activity.isFinishing());
    }
}
