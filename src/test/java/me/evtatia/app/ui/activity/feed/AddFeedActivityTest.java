package me.evtatia.app.ui.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import com.calmetro.evtatia.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.StandInServer;
import me.evtatia.app.AppUnderTest;
import me.evtatia.app.ui.activity.AddFeedActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** Posting a text feed from the new-feed screen, and its empty-text check. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AddFeedActivityTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();
    private AddFeedActivity activity;

    @Before
    public void open() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        Intent intent = AddFeedActivity.getNewFeedIntent(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(AddFeedActivity.class, intent).setup().get();
    }

    @Test
    public void postsTextFeed() throws Exception {
        ((EditText) activity.findViewById(R.id.description_value)).setText("Practised the F chord today");
        activity.findViewById(R.id.actionbar_right_container).performClick();
        AccountTestSupport.await(() -> activity.isFinishing());
        assertNotNull(SocialTestSupport.feedWith("Practised the F chord today"));
    }

    @Test
    public void emptyTextIsRefused() throws Exception {
        activity.findViewById(R.id.actionbar_right_container).performClick();
        assertEquals(activity.getString(R.string.say_something), AccountTestSupport.awaitToast());
        assertFalse(activity.isFinishing());
    }
}
