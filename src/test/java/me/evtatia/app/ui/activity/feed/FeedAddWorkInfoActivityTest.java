package me.evtatia.app.ui.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calmetro.evtatia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.ui.activity.AddFeedActivity;
import me.evtatia.app.ui.activity.FeedAddWorkInfoActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** A recorded clip, once named and given a cover, goes on to be posted as a work; blanks are no name. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeedAddWorkInfoActivityTest {

    @Test
    public void namedClipWithACoverGoesOnToBePosted() throws Exception {
        AppUnderTest.start();
        Intent intent = FeedAddWorkInfoActivity.newIntentForFile(RuntimeEnvironment.getApplication(), "/sdcard/take.mp3", 4);
        FeedAddWorkInfoActivity activity = Robolectric.buildActivity(FeedAddWorkInfoActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.ed_name)).setText("Lullaby");
        activity.findViewById(R.id.imv_add_pics).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        ArrayList<String> cover = new ArrayList<>(Arrays.asList("/sdcard/cover.jpg"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("MultiPhotosSelect", cover));
        activity.findViewById(R.id.actionbar_right_container).performClick();

        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddFeedActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(4, post.getIntExtra("type", 0));
        assertEquals("/sdcard/take.mp3", post.getStringExtra("filepath"));
        assertEquals("Lullaby", post.getStringExtra("workname"));
        assertEquals(cover, post.getBundleExtra("bundle").getStringArrayList("images"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blankNameIsRefused() throws Exception {
        AppUnderTest.start();
        Intent intent = FeedAddWorkInfoActivity.newIntentForFile(RuntimeEnvironment.getApplication(), "/sdcard/take.mp3", 4000);
        FeedAddWorkInfoActivity activity = Robolectric.buildActivity(FeedAddWorkInfoActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.ed_name)).setText(" \n ");
        activity.findViewById(R.id.actionbar_right_container).performClick();
        assertEquals(activity.getString(R.string.no_work_name), AccountTestSupport.awaitToast());
        assertFalse(activity.isFinishing());
    }
}
