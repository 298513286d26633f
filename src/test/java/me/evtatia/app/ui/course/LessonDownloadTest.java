/*
 * Follows one lesson from the teacher's list through download and into the player, then downloads
 * a second. The preview menu entry starts DownloadListActivity. serveBinds must run before that
 * screen is built, so its binds to DownloadLessonService and the downloader's service reach live
 * instances. Completion is awaited with awaitWithClock, which advances the main looper, and then
 * checked three ways: the lock file on disk, the list kept in preferences under download_json_key,
 * and the row text. Once the lesson is on disk, the same preview entry opens TestForUnity instead.
 */
package me.evtatia.app.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import me.evtatia.app.StandInServer;
import me.evtatia.app.model.local.DownloadLessonInfo;
import me.evtatia.app.service.DownloadLessonService;
import me.evtatia.app.ui.activity.StartedScreens;
import me.evtatia.app.ui.activity.TestForUnity;
import me.evtatia.app.ui.activity.me.DownloadListActivity;
import me.evtatia.app.util.PreferenceHelper;
import me.evtatia.app.utils.DownloadLessonsHelper;

/**
 * A lesson previewed from the teacher's list is downloaded for offline use (DownloadListActivity,
 * DownloadLessonService), then opens in the player (TestForUnity).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LessonDownloadTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();

    @Test
    public void downloadsALessonAndKeepsItsState() throws Exception {
        // CourseListsTest's helpers start the app, sign the teacher in and open this course's
        // lesson list.
        Activity lessons = CourseListsTest.open(CourseListsTest.overview(), "Chords in a month");
        LessonTestSupport.row(lessons, "C, G, Am and F", R.id.item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_container_2).performClick();
        Intent download = StartedScreens.next(DownloadListActivity.class);

        // This must come before the list is built on the next line, or the binds made during its
        // setup would find no service.
        LessonTestSupport.serveBinds(DownloadLessonService.class, FileDownloadService.SeparateProcessService.class);
        Activity list = Robolectric.buildActivity(DownloadListActivity.class, download).setup().get();

        // Before any size is known, the row shows the waiting status with 0/0KB.
        LessonTestSupport.text(list, "C, G, Am and F  等待中  0/0KB");
        // Lesson 12, index 0: the done lock file marks the finished download.
        LessonTestSupport.awaitWithClock(() -> DownloadLessonsHelper.checkDoneLockFileExists(12, 0));
        List<DownloadLessonInfo> kept = DownloadLessonInfo.parseList(PreferenceHelper.getInstance().getString("download_json_key"));
        assertEquals(1, kept.size());
        // A downloadStatus of 1 and a file status of 1 are the finished values this test expects.
        assertEquals(1, kept.get(0).downloadStatus);
        for (DownloadLessonInfo.FileDataEntity file : kept.get(0).files) assertEquals(1, file.status);
        assertTrue(kept.get(0).lessonSize > 0);
        // When the download is complete, the downloaded size equals the lesson size.
        assertEquals(kept.get(0).lessonSize, kept.get(0).downloadSize);
        // KB is integer division by 1024, so a lessonSize of 5000 bytes would show as 4/4KB.
        String done = "C, G, Am and F  已下载  " + kept.get(0).lessonSize / 1024 + "/" + kept.get(0).lessonSize / 1024 + "KB";
        LessonTestSupport.text(list, done);
        // Opened again later, as the download notification opens it, the list shows the kept state.
        LessonTestSupport.text(Robolectric.buildActivity(DownloadListActivity.class).setup().get(), done);
    
        // Downloaded now: the same preview opens the lesson in the player.
        LessonTestSupport.row(lessons, "C, G, Am and F", R.id.item).performClick();
        // This is the same menu entry used for the download; with the lesson on disk it now starts
        // TestForUnity.
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_container_2).performClick();
        Intent player = StartedScreens.next(TestForUnity.class);
        Activity unity = Robolectric.buildActivity(TestForUnity.class, player).setup().get();
        // The player's label must show the local path DownloadLessonsHelper gives for lesson 12,
        // index 0.
        assertEquals(DownloadLessonsHelper.getLessonPath(12, 0), ((TextView) unity.findViewById(R.id.label)).getText().toString());

        // A second lesson's preview downloads its score and video too, and its row shows it done.
        LessonTestSupport.row(lessons, "Holding the guitar", R.id.item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_container_2).performClick();
        // A new list screen is built from the newly started intent; the binds registered by
        // serveBinds above still answer it.
        Activity second = Robolectric.buildActivity(DownloadListActivity.class, StartedScreens.next(DownloadListActivity.class)).setup().get();
        LessonTestSupport.awaitWithClock(() -> DownloadLessonsHelper.checkDoneLockFileExists(11, 0));
        // The second lesson is entry 1 in the kept list, after the first download at entry 0.
        long size = DownloadLessonInfo.parseList(PreferenceHelper.getInstance().getString("download_json_key")).get(1).lessonSize;
        LessonTestSupport.text(second, "Holding the guitar  已下载  " + size / 1024 + "/" + size / 1024 + "KB");
    }
}
