/*
 * Starts a BackendServer once for the whole class and points Api at it, then opens AlbumActivity
 * for album a1 without signing in. It waits until the teacher header is visible, which marks the
 * loaded album. It then checks the title and the number of list items, and clicks the header to
 * check that the started UserProfileActivity intent carries the teacher's uid and nickname.
 */
package me.evtatia.app.ui.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.UserProfileActivity;
import me.evtatia.server.BackendServer;

/** The album screen shows the album's blocks and its teacher, whose header opens the teacher's profile. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AlbumActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server starts before any activity is built, and Api.useServer is handed its base(),
        // so the album request reaches it.
        server = BackendServer.start(0);
        Api.useServer(server.base());
    }

    @AfterClass
    public static void stopServer() {
        // Stops the server once all tests of the class have run.
        server.stop();
    }

    @Test
    public void showsTheAlbumAndOpensItsTeacher() throws Exception {
        AppUnderTest.start();
        // The album id goes to the screen in the label_id extra.
        final AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class,
                new Intent().putExtra("label_id", "a1")).setup().get();
        final View teacher = activity.findViewById(R.id.teacher);
        // The teacher header becomes visible only after the album data arrives, so waiting on it
        // keeps the checks below from reading an empty screen.
        AccountTestSupport.await(() -> teacher.getVisibility() == View.VISIBLE);
        assertEquals("Guitar from zero", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Week 1 (two songs), Week 2 (one song)
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.spring_refresh_content)).getAdapter().getItemCount());

        // The click only records the next intent; the profile screen is never built.
        teacher.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
        // The uid is read as a long; 1001 is the same id the login test expects for the first
        // account.
        assertEquals(1001L, next.getLongExtra("uid", 0));
        assertEquals("Teacher Lin", next.getStringExtra("nickName"));
    }
}
