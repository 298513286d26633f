/*
 * Follows a post from the compose screen through the upload service to the server. A signed-in
 * user fills in AddFeedActivity for a clip and one picture and taps the right action-bar button,
 * and the test then runs the started service itself. It waits for the service to stop itself and
 * reads the resulting post back from the server to check its picture and media.
 */
package me.evtatia.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calmetro.evtatia.R;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.ServerUnderTest;
import me.evtatia.app.ui.activity.AddFeedActivity;
import me.evtatia.app.ui.activity.feed.SocialTestSupport;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** A voice clip with a picture is posted in the background: picture, clip, then the post, and the service stops. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UploadFilesServiceTest {

    @Rule
    public final ServerUnderTest server = new ServerUnderTest();

    @Test
    public void postsAVoiceClipWithItsPicture() throws Exception {
        AccountTestSupport.signIn("13800000002", "student1");
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File clip = new File(dir, "take.mp3");
        // Each file holds only a handful of bytes; the assertions below look only at the picture
        // count and the media name.
        Files.write(clip.toPath(), new byte[] {(byte) 0xff, (byte) 0xf3, 0x44, 0x00, 1, 2, 3, 4});
        File picture = new File(dir, "cover.jpg");
        Files.write(picture.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, 0, 1, 2});
        Intent intent = AddFeedActivity.getMediaIntent(RuntimeEnvironment.getApplication(), 4, clip.getPath(),
                new ArrayList<>(Arrays.asList(picture.getPath())), "Evening take", 0, 5);
        AddFeedActivity screen = Robolectric.buildActivity(AddFeedActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.description_value)).setText("My evening take");
        screen.findViewById(R.id.actionbar_right_container).performClick();
        // Robolectric records started services instead of running them, so the intent is taken
        // here and handed to buildService below.
        Intent job = shadowOf(screen).getNextStartedService();
        assertEquals(UploadFilesService.class.getName(), job.getComponent().getClassName());

        // create followed by startCommand runs the service through the same calls the system makes
        // when it is started.
        UploadFilesService service = Robolectric.buildService(UploadFilesService.class, job).create()
                .startCommand(0, 1).get();
        // The post is only read back after the service has stopped itself, so the upload sequence
        // has run to its end.
        AccountTestSupport.await(() -> shadowOf(service).isStoppedBySelf());
        // The post id is looked up by its description text; the detail endpoint then shows one
        // picture and media ending in .mp3.
        String id = SocialTestSupport.feedWith("My evening take");
        JsonObject post = SocialTestSupport.get("v2/posts/detail/" + id).getAsJsonObject();
        assertEquals(1, post.getAsJsonArray("pics").size());
        assertTrue(post.get("media").getAsString().endsWith(".mp3"));
    }
}
