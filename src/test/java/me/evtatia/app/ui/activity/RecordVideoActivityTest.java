/*
 * Drives the video-posting flow under Robolectric. RecordVideoActivity hands either an imported
 * file or a camera recording to FeedVideoInfoActivity, and that screen's form names the video and
 * starts AddFeedActivity. The shared helper nameAndPost fills that form by child position and
 * returns the intent it started. The second test carries on through posting: confirming the dialog
 * starts UploadFilesService, which is built and run by hand, and the result is then read back from
 * the server held by the class rule, which both tests share.
 */
package me.evtatia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.service.UploadFilesService;
import me.evtatia.app.ui.activity.feed.SocialTestSupport;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** A video imported, or recorded with the camera for a challenge, is named and posted (the recorded one entered: it goes to the upload host, then the post names it). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RecordVideoActivityTest {

    /**
     * A class rule wraps the whole class, so both tests talk to one server instance and see each
     * other's data.
     */
    @ClassRule
    public static final StandInServer server = new StandInServer();

    /** Types the name into the naming screen, posts, and gives the post screen's intent. */
    private static Intent nameAndPost(FeedVideoInfoActivity info, String name) {
        // The form is reached by position, not id: the content root's first child is the form, its
        // child 0 is the name field and child 1 the post button, so reordering that layout breaks
        // this helper.
        ViewGroup form = (ViewGroup) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        form.getChildAt(1).performClick();
        // getNextStartedActivity takes intents off a queue, so any intent the naming screen
        // started earlier must already be consumed, or it would be returned here instead of the
        // post screen.
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void importsAVideoToPost() throws Exception {
        AppUnderTest.start();
        RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class,
                RecordVideoActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Import starts FeedVideoInfoActivity, and once set up that screen itself starts the
        // content picker checked below.
        recorder.findViewById(R.id.imv_import).performClick();
        FeedVideoInfoActivity info = Robolectric.buildActivity(FeedVideoInfoActivity.class,
                shadowOf(recorder).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lesson.mp4");
        // A few bytes are written so the picked file exists and is not empty.
        Files.write(video.toPath(), new byte[] {0, 0, 0, 0x18, 'f', 't', 'y', 'p'});
        // Delivers the picked file's URI back as though the picker returned RESULT_OK.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        Intent post = nameAndPost(info, "Lesson");
        assertEquals(AddFeedActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(video.getPath(), post.getStringExtra("filepath"));
        // media_type must be 1 here, the same value the recorded post carries on the server in the
        // second test.
        assertEquals(1, post.getIntExtra("media_type", 0));
    }

    @Test
    public void recordsNamesAndEntersAVideo() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // ShadowCamera reports no cameras until one is added, so the recorder would find nothing
        // to open without this.
        ShadowCamera.addCameraInfo(0, back); // the device's camera
        // as the challenge page starts it for challenge c1
        RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordVideoActivity.class).putExtra("cid", "c1")).setup().get();
        recorder.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE); // as the window manager shows it
        recorder.findViewById(R.id.recorder_start).performClick();
        // 1500 ms of main-looper time pass between start and stop, which leaves room above the
        // 1000 ms minimum duration asserted below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        recorder.findViewById(R.id.recorder_start).performClick();

        Intent naming = shadowOf(recorder).getNextStartedActivity();
        assertEquals(FeedVideoInfoActivity.class.getName(), naming.getComponent().getClassName());
        assertTrue(naming.getIntExtra("duration", 0) >= 1000);
        // What the camera's recorder wrote (the host's recorder writes nothing).
        File video = new File(naming.getStringExtra("path"));
        Files.write(video.toPath(), new byte[] {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        Intent post = nameAndPost(Robolectric.buildActivity(FeedVideoInfoActivity.class, naming).setup().get(), "Riff");
        AddFeedActivity screen = Robolectric.buildActivity(AddFeedActivity.class, post).setup().get();
        ((EditText) screen.findViewById(R.id.description_value)).setText("First take of the riff");
        screen.findViewById(R.id.actionbar_right_container).performClick();
        // Posting runs off the main thread, so the test polls until the dialog exists rather than
        // reading it at once.
        AccountTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // enter it
        AccountTestSupport.await(() -> shadowOf(screen).peekNextStartedService() != null);
        // Robolectric only records the started service, so it is built here from that intent and
        // given one start command (flags 0, start id 1).
        UploadFilesService service = Robolectric.buildService(UploadFilesService.class,
                shadowOf(screen).getNextStartedService()).create().startCommand(0, 1).get();
        // The upload counts as finished once the service has stopped itself.
        AccountTestSupport.await(() -> shadowOf(service).isStoppedBySelf());

        // The post is looked up by a word in its description, then its detail is fetched from the
        // server.
        JsonObject feed = SocialTestSupport.get("v2/posts/detail/" + SocialTestSupport.feedWith("riff")).getAsJsonObject();
        assertEquals(1, feed.get("media_type").getAsInt());
        assertTrue(feed.get("media").getAsString().endsWith(".mp4"));
        assertEquals("c1", feed.get("cid").getAsString());
        // A rank of 1 in challenge c1 shows the post was entered into that challenge and not only
        // posted.
        assertEquals(1, SocialTestSupport.get("challenge/rank/score/c1").getAsJsonObject().get("my_rank").getAsInt());
    }
}
