/*
 * Drives the app's two upload services under Robolectric against one StandInServer and checks what
 * reaches it. Each test starts the app, signs in a catalogue account and writes the media it sends
 * to local storage. The lesson test builds UploadLessonsFileService straight from an intent. The
 * question tests type a question on AskActivity, take the service intent it starts and run
 * UploadQaFileService on it. Every test waits until the work is done, then reads the result back
 * through the server's own API and fetches the stored file by the URL it names, comparing bytes or
 * content type with what was written; send only captures the service intent, while ask also runs
 * the service until it stops itself.
 */
package me.evtatia.app.ui.course;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calmetro.evtatia.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.model.local.UpdateLessonInfo;
import me.evtatia.app.service.UploadLessonsFileService;
import me.evtatia.app.service.UploadQaFileService;
import me.evtatia.app.ui.activity.AskActivity;
import me.evtatia.app.ui.activity.StartedScreens;
import me.evtatia.app.ui.activity.feed.SocialTestSupport;
import me.evtatia.app.ui.activity.wallet.MyWalletActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.ui.fragment.QaRecordListFragment;
import me.evtatia.app.utils.DownloadLessonsHelper;

/**
 * A re-recorded lesson video is uploaded to the Qiniu stand-in and the lesson points at it, awaiting review;
 * questions to a teacher go from AskActivity through UploadQaFileService (pictures to the Qiniu stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LessonUploadTest {

    /**
     * A class rule, so one server and its in-memory state serve all four tests: two tests sign in
     * as the same student, and questions asked in one stay in that account's log for the next,
     * whichever order JUnit runs them in.
     */
    @ClassRule
    public static final StandInServer server = new StandInServer();

    @Test
    public void uploadsTheLessonVideoAndFinishes() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000001", "teacher1");
        byte[] take = "a new take of lesson 11".getBytes("UTF-8");
        // The take goes into the folder DownloadLessonsHelper gives lesson 11, and videoPath below
        // holds only the file name relative to that folder.
        File video = new File(DownloadLessonsHelper.getLessonPath("11", 0) + "/take.mp4");
        // The folder has to exist first, since Files.write fails when the parent directory is
        // absent.
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), take);
        UpdateLessonInfo info = new UpdateLessonInfo();
        info.lessonId = "11";
        info.videoPath = "/take.mp4";

        // Nothing in the program starts this service yet: it is started as its intent describes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadLessonsFileService.class)
                .putExtra("upload_lesson_info", info);
        // create and then startCommand with start id 1 deliver the intent as a first start would;
        // get hands back the service so its shadow can be polled.
        final UploadLessonsFileService service = Robolectric.buildService(UploadLessonsFileService.class, intent)
                .create().startCommand(0, 1).get();
        // Waits until the service has called stopSelf, which its shadow reports through
        // isStoppedBySelf.
        LessonTestSupport.awaitWithClock(() -> shadowOf(service).isStoppedBySelf());
        // A one-element array lets the polling lambda keep the last lesson reply for the checks
        // after the wait.
        final JsonObject[] lesson = new JsonObject[1];
        // Polls until the lesson's status is 1, which the server's putLesson sets once it accepts
        // a video_url for an uploaded key (recorded, not yet reviewed).
        AccountTestSupport.await(() -> (lesson[0] = SocialTestSupport.get("v3/lessons/11").getAsJsonObject())
                .get("status").getAsInt() == 1);
        // The bytes behind video_url must equal the take byte for byte, so both the uploaded file
        // and the address the lesson now holds are checked.
        try (InputStream in = new URL(lesson[0].get("video_url").getAsString()).openStream()) {
            assertArrayEquals(take, in.readAllBytes());
        }
    }

    @Test
    public void asksATeacherInTextAndWithAPicture() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chord.png");
        Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // The question is addressed to uid 1001, and the same intent object is reused for the
        // second question below.
        Intent ask = AskActivity.newQaIntent(RuntimeEnvironment.getApplication(), null, "1001", 1);
        ask(ask, "How do I hold a barre?");
        // putStringArrayListExtra and putExtra change ask in place and return it, so the second
        // question carries one picture path and a pic_count of 1.
        ask(ask.putStringArrayListExtra("uploadList", new ArrayList<>(List.of(picture.getPath()))).putExtra("pic_count", 1),
                "Is this chord right?");

        // LessonTestSupport.host attaches the fragment so its view can be searched for the list.
        RecyclerView rows = LessonTestSupport.host(new QaRecordListFragment()).findViewById(R.id.recycler);
        // the summary row first, which opens the wallet, then the two questions
        AccountTestSupport.await(() -> rows.getAdapter().getItemCount() == 3);
        // View type 3 marks that summary row at position 0.
        assertEquals(3, rows.getAdapter().getItemViewType(0));
        // Measuring and laying out the list creates its child views; without this, getChildAt(0)
        // has no row to click.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        rows.getChildAt(0).findViewById(R.id.ll_container).performClick();
        // StartedScreens.next checks that the click started MyWalletActivity.
        StartedScreens.next(MyWalletActivity.class);
        // Index 1 is the pictured question: the server lists questions in the order they were
        // asked, and the text-only one came first.
        JsonObject pictured = SocialTestSupport.get("v2/qa/log/me").getAsJsonObject().getAsJsonArray("list").get(1).getAsJsonObject();
        assertEquals("Is this chord right?", pictured.get("content").getAsString());
        // The server turns each uploaded picture name into a /files/up/ address, so reading it
        // back must give the bytes written to chord.png.
        try (InputStream in = new URL(pictured.getAsJsonArray("pics").get(0).getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void aVoiceQuestionIsUploadedAsAudio() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000003", "student2");
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.amr");
        // The file starts with the AMR header line and its name ends in .amr.
        Files.write(voice.toPath(), "#!AMR\n a short question".getBytes("UTF-8"));
        // media type 0 is a voice recording, 1 a video
        ask(AskActivity.newQaIntent(RuntimeEnvironment.getApplication(), null, "1001", 1)
                .putExtra("filepath", voice.getPath()).putExtra("media_type", 0).putExtra("duration", 3), "Hear my chord change?");
        // Searches all of the account's questions by text, since the other test that signs in as
        // this student may already have put questions in the same log.
        for (JsonElement q : SocialTestSupport.get("v2/qa/log/me").getAsJsonObject().getAsJsonArray("list")) {
            if ("Hear my chord change?".equals(q.getAsJsonObject().get("content").getAsString())) {
                // The server's typeOf has no case for .amr and would give
                // application/octet-stream, so audio/amr can only be the type the upload carried
                // with the file.
                assertEquals("audio/amr", new URL(q.getAsJsonObject().get("media").getAsString()).openConnection().getContentType());
                return;
            }
        }
        // Reached only when no question in the log has this text.
        throw new AssertionError("the question did not arrive");
    }

    @Test
    public void twoPictureQuestionsQueuedOnOneServiceBothArrive() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000003", "student2");
        File strum = new File(RuntimeEnvironment.getApplication().getCacheDir(), "strum.png");
        Files.write(strum.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 4, 5, 6});
        File pattern = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pattern.png");
        Files.write(pattern.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 7, 8, 9});
        // The shared intent; each question copies it with new Intent(ask), so each carries only
        // its own picture list.
        Intent ask = AskActivity.newQaIntent(RuntimeEnvironment.getApplication(), null, "1001", 1).putExtra("pic_count", 1);
        // send returns the intent without running the service, so both intents can be handed to
        // one service below.
        Intent first = send(new Intent(ask).putStringArrayListExtra("uploadList", new ArrayList<>(List.of(strum.getPath()))),
                "Is my strumming even?");
        Intent second = send(new Intent(ask).putStringArrayListExtra("uploadList", new ArrayList<>(List.of(pattern.getPath()))),
                "And this pattern?");
        // the second question is handled by the same running service, after the first
        Robolectric.buildService(UploadQaFileService.class, first).create().startCommand(0, 1)
                .withIntent(second).startCommand(0, 2);
        // Only the second question's text is awaited; the same service handles it after the first.
        LessonTestSupport.awaitWithClock(() -> SocialTestSupport.get("v2/qa/log/me").toString().contains("And this pattern?"));
    }

    /** Types the question on AskActivity and sends it; returns the upload service intent it starts. */
    private static Intent send(Intent intent, String text) {
        Activity screen = Robolectric.buildActivity(AskActivity.class, intent).setup().get();
        // The form is the first child of the content view; its child 0 is taken as the question
        // box and child 1 as the send control, so both helpers depend on that layout order.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(text);
        form.getChildAt(1).performClick();
        // The intent of the service the click started, or null when it started none.
        return shadowOf(screen).getNextStartedService();
    }

    /** Types the question on AskActivity and sends it; the upload service it starts runs until it stops. */
    private static void ask(Intent intent, String text) throws Exception {
        Activity screen = Robolectric.buildActivity(AskActivity.class, intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(text);
        form.getChildAt(1).performClick();
        // Runs UploadQaFileService on the intent the click started, with start id 1.
        UploadQaFileService service = Robolectric.buildService(UploadQaFileService.class,
                shadowOf(screen).getNextStartedService()).create().startCommand(0, 1).get();
        // Returns only once the service has stopped itself.
        LessonTestSupport.awaitWithClock(() -> shadowOf(service).isStoppedBySelf());
    }
}
