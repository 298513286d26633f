/*
 * Checks the recently played page of the signed-in user's own profile. The test reports two
 * practice results, s3 then s2, through Api.getGamePlayResult. It then opens UserProfileActivity
 * for that user and switches the pager to its third page. lately finds the
 * PullToZoomSongListFragment among the nested fragments, and title reads song titles from the rows
 * in display order, so the song reported later must come first.
 */
package me.evtatia.app.ui.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.ServerUnderTest;
import me.evtatia.app.model.GuitarProInfor;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.UserProfileActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.ui.fragment.PracticeTestSupport;

/** Recently played songs on my own profile, newest first. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PullToZoomSongListFragmentTest {

    /**
     * A plain Rule, not a ClassRule, so each test method gets a fresh ServerUnderTest.
     */
    @Rule
    public final ServerUnderTest server = new ServerUnderTest();

    @Test
    public void listsRecentlyPlayedNewestFirst() throws Exception {
        AccountTestSupport.signIn("13800000002", "student1");
        played("s3");
        played("s2");
        // 1002 and "Mia" are passed as the profile's owner, and there is no further argument.
        Intent intent = UserProfileActivity.createIntent(RuntimeEnvironment.getApplication(), 1002, "Mia", null);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Idling the main looper lets the pager create and attach the page it has just switched
        // to.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = lately(activity);
        AccountTestSupport.await(() -> list.getChildCount() >= 2);
        // s2 was reported last, so its title is expected in the first row.
        assertEquals("River Lights", title(list, 0));
        assertEquals("Quiet Harbour", title(list, 1));
    }

    /** A finished practice run of the song, reported as the player does. */
    private static void played(String mid) throws Exception {
        GuitarProInfor info = new GuitarProInfor();
        info.setMid(mid);
        // The values 80, 30 and 1 are passed as given; PracticeTestSupport.call supplies the final
        // argument m.
        PracticeTestSupport.call(m -> Api.getInstance().getGamePlayResult(null, info, 80, 30, 1, m));
    }

    private static RecyclerView lately(UserProfileActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The pager's pages are child fragments of the activity's fragments, so both levels
            // are searched.
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (page instanceof PullToZoomSongListFragment) return page.getView().findViewById(R.id.recycler);
            }
        }
        // The test fails here if no fragment of that type is found.
        throw new AssertionError("no recently played page");
    }

    private static String title(RecyclerView list, int song) {
        // Only rows that have a TextView title are counted, so rows without one are skipped; song
        // is zero-based.
        int seen = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(R.id.title);
            if (t instanceof TextView && seen++ == song) return ((TextView) t).getText().toString();
        }
        return null;
    }
}
