package me.evtatia.app.ui.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import me.evtatia.app.StandInServer;
import me.evtatia.app.AppUnderTest;
import me.evtatia.app.service.UploadFilesService;
import me.evtatia.app.ui.activity.AddFeedActivity;
import me.evtatia.app.ui.activity.AddFeedTagActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** Posting from the new-feed screen: text, or pictures with a picked tag and an emoji; the empty-text check. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AddFeedActivityTest {

    /**
     * As a ClassRule, this single server instance serves every test in the class rather than being
     * made once per test.
     */
    @ClassRule
    public static final StandInServer server = new StandInServer();
    private AddFeedActivity activity;

    @Before
    public void open() throws Exception {
        // The app must be started before sign-in, and sign-in must come before the screen is
        // built, so that the screen opens with an account already in place.
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        Intent intent = AddFeedActivity.getNewFeedIntent(RuntimeEnvironment.getApplication());
        // setup() runs the create, start and resume steps, so the views exist for the findViewById
        // calls that follow.
        activity = Robolectric.buildActivity(AddFeedActivity.class, intent).setup().get();
    }

    @Test
    public void postsTextFeed() throws Exception {
        ((EditText) activity.findViewById(R.id.description_value)).setText("Practised the F chord today");
        // The right action-bar container acts as the post button in every test here.
        activity.findViewById(R.id.actionbar_right_container).performClick();
        // Posting does not complete at once. The screen finishing is taken as the sign that the
        // post went through, and only after that is the feed looked up by its text.
        AccountTestSupport.await(() -> activity.isFinishing());
        assertNotNull(SocialTestSupport.feedWith("Practised the F chord today"));
    }

    /** The intent as another screen receives it: through a parcel, so it shares no lists with the sender. */
    private static Intent delivered(Intent intent) {
        // A Parcel round trip makes a copy that shares no objects with the sender, as a real
        // delivery would.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The position must be rewound to 0 after writing, or createFromParcel would start reading
        // at the end of the data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy is fully built by this point, so the parcel can be returned to its pool.
        parcel.recycle();
        return copy;
    }

    @Test
    public void postsPicturesWithATagAndAnEmoji() throws Exception {
        activity.findViewById(R.id.imv_add_tag).performClick();
        // This same intent object is later passed to receiveResult, so that the result is matched
        // to the request that started the tag screen.
        Intent pickTags = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddFeedTagActivity.class.getName(), pickTags.getComponent().getClassName());
        AddFeedTagActivity tagScreen = Robolectric.buildActivity(AddFeedTagActivity.class, delivered(pickTags)).setup().get();
        ListView tagList = tagScreen.findViewById(R.id.list_tag);
        // The test waits for more than one row because the list also holds a row asking for more
        // tags, besides the tag rows.
        AccountTestSupport.await(() -> tagList.getChildCount() > 1);
        tagList.getChildAt(0).performClick(); // the server's first tag, "chords"
        tagScreen.findViewById(R.id.actionbar_right_container).performClick();
        // The tag screen's result intent is handed back to the feed screen as if the tag screen
        // had returned normally.
        shadowOf(activity).receiveResult(pickTags, Activity.RESULT_OK, shadowOf(tagScreen).getResultIntent());

        EditText text = activity.findViewById(R.id.description_value);
        text.append("Two angles of my new capo");
        activity.findViewById(R.id.chatting_biaoqing_btn).performClick();
        // Idling the main looper lets the emoji pager lay out its first page, so that the grid at
        // index 0 exists.
        shadowOf(Looper.getMainLooper()).idle();
        GridView emojis = (GridView) ((ViewPager) activity.findViewById(R.id.viewpager)).getChildAt(0);
        // Item 0 of the first page is the emoji whose code, "[ee_1]", the content check at the end
        // expects.
        emojis.performItemClick(null, 0, emojis.getItemIdAtPosition(0));

        activity.findViewById(R.id.imv_add_pics).performClick();
        Intent pickPictures = shadowOf(activity).getNextStartedActivity();
        ArrayList<String> pictures = new ArrayList<>();
        // Two files, capo0.jpg and capo1.jpg, are written to the cache dir. Their last byte is i,
        // so the two files' contents differ.
        for (int i = 0; i < 2; i++) {
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "capo" + i + ".jpg");
            Files.write(picture.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, 0, 1, (byte) i});
            pictures.add(picture.getPath());
        }
        // The picker's reply carries the list of paths under the "MultiPhotosSelect" extra.
        shadowOf(activity).receiveResult(pickPictures, Activity.RESULT_OK, new Intent().putExtra("MultiPhotosSelect", pictures));

        activity.findViewById(R.id.actionbar_right_container).performClick();
        // With pictures attached, the post button starts an upload service rather than finishing
        // the screen. That service is built here and given one start command with flags 0 and
        // start id 1.
        Intent job = shadowOf(activity).getNextStartedService();
        UploadFilesService service = Robolectric.buildService(UploadFilesService.class, job).create().startCommand(0, 1).get();
        AccountTestSupport.await(() -> shadowOf(service).isStoppedBySelf());
        // feedWith matches on part of the feed's text: "new capo" finds "Two angles of my new
        // capo".
        JsonObject post = SocialTestSupport.get("v2/posts/detail/" + SocialTestSupport.feedWith("new capo")).getAsJsonObject();
        assertEquals(2, post.getAsJsonArray("pics").size());
        assertEquals("[\"chords\"]", post.get("tags").toString());
        String content = post.get("content").getAsString();
        // The content is passed as the failure message, so a failed check shows what the server
        // stored.
        assertTrue(content, content.contains("#chords#") && content.contains("[ee_1]"));
    }

    @Test
    public void postsEveryPickedTag() throws Exception {
        activity.findViewById(R.id.imv_add_tag).performClick();
        Intent pickTags = shadowOf(activity).getNextStartedActivity();
        AddFeedTagActivity tagScreen = Robolectric.buildActivity(AddFeedTagActivity.class, delivered(pickTags)).setup().get();
        ListView tagList = tagScreen.findViewById(R.id.list_tag);
        for (String tag : new String[] {"fingerstyle", "gear"}) {
            // Each tag's row may not be shown yet, so the test polls until tagRow finds it before
            // clicking.
            AccountTestSupport.await(() -> tagRow(tagList, tag) != null);
            tagRow(tagList, tag).performClick();
        }
        // Picking tags must not add rows: the list's count still equals the number of tags the
        // server returns.
        assertEquals(SocialTestSupport.get("tag").getAsJsonArray().size(), tagList.getCount()); // each of the server's tags once
        tagScreen.findViewById(R.id.actionbar_right_container).performClick();
        shadowOf(activity).receiveResult(pickTags, Activity.RESULT_OK, shadowOf(tagScreen).getResultIntent());

        ((EditText) activity.findViewById(R.id.description_value)).append("New strings on");
        activity.findViewById(R.id.actionbar_right_container).performClick();
        AccountTestSupport.await(() -> activity.isFinishing());
        JsonObject post = SocialTestSupport.get("v2/posts/detail/" + SocialTestSupport.feedWith("New strings on")).getAsJsonObject();
        // Both tags are stored, in the order they were picked.
        assertEquals("[\"fingerstyle\",\"gear\"]", post.get("tags").toString());
    }

    /** The row of the tag list showing this tag (not the row asking for more). */
    private static View tagRow(ListView list, String tag) {
        // Only the rows currently laid out are searched. A row without tv_tag, such as the
        // ask-for-more row, is skipped by the null check. The null result is what the polling in
        // postsEveryPickedTag waits past.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_tag);
            if (name != null && name.getText().toString().equals(tag)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void emptyTextIsRefused() throws Exception {
        // Nothing has been typed, so this tap should be refused with the say_something toast, and
        // the screen must stay open.
        activity.findViewById(R.id.actionbar_right_container).performClick();
        assertEquals(activity.getString(R.string.say_something), AccountTestSupport.awaitToast());
        assertFalse(activity.isFinishing());
    }
}
