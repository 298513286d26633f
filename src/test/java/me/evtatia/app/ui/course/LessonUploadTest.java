package me.evtatia.app.ui.course;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.model.local.UpdateLessonInfo;
import me.evtatia.app.service.UploadLessonsFileService;
import me.evtatia.app.ui.activity.feed.SocialTestSupport;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.utils.DownloadLessonsHelper;

/** A re-recorded lesson video is uploaded to the Qiniu stand-in and the lesson points at it, awaiting review. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LessonUploadTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();

    @Test
    public void uploadsTheLessonVideoAndFinishes() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000001", "teacher1");
        byte[] take = "a new take of lesson 11".getBytes("UTF-8");
        File video = new File(DownloadLessonsHelper.getLessonPath("11", 0) + "/take.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), take);
        UpdateLessonInfo info = new UpdateLessonInfo();
        info.lessonId = "11";
        info.videoPath = "/take.mp4";

        // Nothing in the program starts this service yet: it is started as its intent describes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadLessonsFileService.class)
                .putExtra("upload_lesson_info", info);
        final UploadLessonsFileService service = Robolectric.buildService(UploadLessonsFileService.class, intent)
                .create().startCommand(0, 1).get();
        LessonTestSupport.awaitWithClock(() -> shadowOf(service).isStoppedBySelf());
        final JsonObject[] lesson = new JsonObject[1];
        AccountTestSupport.await(() -> (lesson[0] = SocialTestSupport.get("v3/lessons/11").getAsJsonObject())
                .get("status").getAsInt() == 1);
        try (InputStream in = new URL(lesson[0].get("video_url").getAsString()).openStream()) {
            assertArrayEquals(take, in.readAllBytes());
        }
    }
}
