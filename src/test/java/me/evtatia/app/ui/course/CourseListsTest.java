/*
 * Covers a teacher's course lists and a student's list of courses, under Robolectric with the
 * server rule. The teacher tests sign in, host RecordCourseFragment as an overview, and open a
 * course or the demos from it into CourseListOfTeacherActivity. There they act on a row through
 * the dialog menu that the row's tap opens: submitting a lesson for review, previewing and
 * deleting a demo, or starting a request and leaving the list before its reply comes. The student
 * test opens a lesson, then checks that MyClassActivity lists that course with its progress, and
 * that loading more adds nothing.
 */
package me.evtatia.app.ui.course;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.calmetro.evtatia.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.model.local.DownloadLessonInfo;
import me.evtatia.app.ui.activity.StartedScreens;
import me.evtatia.app.ui.activity.MyClassActivity;
import me.evtatia.app.ui.activity.feed.SocialTestSupport;
import me.evtatia.app.ui.activity.me.CourseListOfTeacherActivity;
import me.evtatia.app.ui.activity.me.DownloadListActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/**
 * A teacher's course overview and its lists of lessons and demos, managed through the row menu;
 * a student's list of the courses they study.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CourseListsTest {

    /**
     * One server serves all tests of the class, so what a test changes on it, such as a deleted
     * demo or a submitted lesson, is still there for tests that run after it.
     */
    @ClassRule
    public static final StandInServer server = new StandInServer();

    /** The overview row opens CourseListOfTeacherActivity as the row's tap starts it. */
    static Activity open(Activity overview, String row) throws Exception {
        // The row is found by its text, and its R.id.item view is what gets the tap.
        LessonTestSupport.row(overview, row, R.id.item).performClick();
        Intent opened = StartedScreens.next(CourseListOfTeacherActivity.class);
        // The list screen is built from the intent that the tap started, so it receives the extras
        // the overview put in.
        return Robolectric.buildActivity(CourseListOfTeacherActivity.class, opened).setup().get();
    }

    static Activity overview() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000001", "teacher1");
        // The overview is RecordCourseFragment hosted in an activity, and that activity is what
        // the rows are looked up in.
        return LessonTestSupport.host(RecordCourseFragment.newInstance());
    }

    @Test
    public void submitsARecordedLessonForReview() throws Exception {
        Activity overview = overview();
        // The My courses row is tapped first so that the course rows it lists are there to be
        // opened.
        LessonTestSupport.row(overview, "My courses", R.id.item).performClick();
        Activity lessons = open(overview, "Fingerstyle first steps");
        // This is the lesson's status text before it is submitted; it changes to the text checked
        // after the menu action.
        LessonTestSupport.text(lessons, "未审核");
        LessonTestSupport.row(lessons, "Thumb and three fingers", R.id.item).performClick();

        // The latest dialog is the menu that the row's tap opened, and menu_container_3 is its
        // submit-for-review entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_container_3).performClick();
        assertEquals("已提交审核", AccountTestSupport.awaitToast());
        LessonTestSupport.text(lessons, "审核中");
        // On the server, lesson 21 now has status 2, the value that the list shows with the text
        // checked on the line above.
        assertEquals(2, SocialTestSupport.get("v3/lessons/21").getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void deletesADemo() throws Exception {
        Activity demos = open(overview(), "My demos");
        LessonTestSupport.row(demos, "Morning Stroll", R.id.item).performClick();
        // Its preview hands the demo's video to the download list, kept under demos/.
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_container_2).performClick();
        // The lesson info travels as a Serializable extra; lessonType 2 and a single file describe
        // this demo's one video.
        DownloadLessonInfo demo = (DownloadLessonInfo) StartedScreens.next(DownloadListActivity.class)
                .getSerializableExtra("download_lesson_info");
        assertEquals(2, demo.lessonType);
        assertEquals(1, demo.files.size());

        // The row is tapped again to open a new menu for the delete action.
        LessonTestSupport.row(demos, "Morning Stroll", R.id.item).performClick();

        ShadowDialog.getLatestDialog().findViewById(R.id.menu_container_4).performClick();
        assertEquals("删除成功", AccountTestSupport.awaitToast());
        // The deletion is checked on the server, and the list of this teacher's demos ends up
        // empty, so this demo was the only one.
        AccountTestSupport.await(() -> SocialTestSupport.get("v3/teachers/my_demos").getAsJsonArray().size() == 0);
    }

    @Test
    public void aLessonReplyAfterTheListIsLeftIsDropped() throws Exception {
        Activity overview = overview();
        LessonTestSupport.row(overview, "My courses", R.id.item).performClick();
        // The course row is tapped here instead of going through open, because the test needs the
        // ActivityController to destroy the list later.
        LessonTestSupport.row(overview, "Fingerstyle first steps", R.id.item).performClick();
        ActivityController<CourseListOfTeacherActivity> lessons = Robolectric.buildActivity(CourseListOfTeacherActivity.class,
                StartedScreens.next(CourseListOfTeacherActivity.class)).setup();
        LessonTestSupport.row(lessons.get(), "Thumb and three fingers", R.id.item).performClick();
        // menu_container_0 starts a request whose reply arrives only after the list screen is
        // gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_container_0).performClick();
        // The lifecycle is run in its real order, pause, stop and destroy, before the reply comes
        // back.
        lessons.pause().stop().destroy();
        // There is no assertion: the test passes if handling the late reply during this second
        // throws nothing.
        AccountTestSupport.runFor(1000);
    }

    /** MyClassActivity, opened from the profile tab, lists the courses the student has begun. */
    @Test
    public void listsTheStudentsCourses() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        // Fetching this lesson as the student marks its course as begun, so the course appears in
        // the list below.
        SocialTestSupport.get("v3/lessons/12"); // the student opens a lesson of course 1
        Activity mine = Robolectric.buildActivity(MyClassActivity.class).setup().get();
        LessonTestSupport.text(mine, "Chords in a month");
        // The progress text reads 1/2 after the one lesson has been opened.
        LessonTestSupport.text(mine, "1/2");
        // Loading more at the list's end adds nothing: one course row and its divider, the footer gone.
        RecyclerView rows = mine.findViewById(R.id.recycler);
        // Loading more finishes asynchronously, so the test waits until the count drops to two
        // items.
        AccountTestSupport.await(() -> rows.getAdapter().getItemCount() == 2);
        // Fingerstyle first steps, a course this student never began, must not appear in the list.
        assertEquals(null, LessonTestSupport.find(mine.getWindow().getDecorView(), "Fingerstyle first steps"));
    }
}
