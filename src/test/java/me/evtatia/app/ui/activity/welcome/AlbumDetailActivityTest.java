/*
 * Drives AlbumDetailActivity against a StandInServer shared by the class, with a tall screen
 * qualifier so that enough list rows are laid out for item() to find them among the RecyclerView's
 * children. Each test signs in as a student and opens the screen through createIntent. In the
 * first, the action-bar button adds the album to DataRepository's albums and the menu removes it;
 * in the second, a song album's button opens ShareDialog and its item ends in the update toast. In
 * the third, a locked item opens OpenLockDialog until requestAlbumPast marks two items done, after
 * which a reopened screen shows it unlocked.
 */
package me.evtatia.app.ui.activity.welcome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.Gson;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import me.evtatia.app.StandInServer;
import me.evtatia.app.AppUnderTest;
import me.evtatia.app.favorite.DataRepository;
import me.evtatia.app.model.Album;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.dialog.OpenLockDialog;
import me.evtatia.app.ui.dialog.ShareDialog;
import me.evtatia.app.ui.fragment.PracticeTestSupport;

/**
 * The album detail screen: a course album added to my courses and removed through its menu; a song
 * album shared, whose items need a newer app (update check); a course whose later part stays locked
 * until the earlier items are done.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2400dp")
public class AlbumDetailActivityTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();

    @Test
    public void addsAndRemovesTheAlbum() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        final AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class,
                AlbumDetailActivity.createIntent(RuntimeEnvironment.getApplication(), "a1", 0)).setup().get();
        final View button = activity.findViewById(R.id.actionbar_right_container);
        // The button starts hidden, so the test waits for it to appear before clicking.
        AccountTestSupport.await(() -> button.getVisibility() == View.VISIBLE);
        // An Album holding only aid a1 is built with Gson; the contains checks pass only if
        // Album.equals treats it as equal to the stored album with that aid.
        final Album album = new Gson().fromJson("{\"aid\":\"a1\"}", Album.class);

        button.performClick();
        // Both conditions are needed: the button is enabled again and the repository holds the
        // album, so the add request has finished.
        AccountTestSupport.await(() -> button.isEnabled() && DataRepository.getInstance().getAlbums().contains(album));
        // The selected icon shows the album is now in my courses.
        assertTrue(activity.findViewById(R.id.actionbar_right_imgicon).isSelected());

        // A new view carrying the id R.id.menu_tv_0 is passed straight to onClick, without opening
        // the menu; this works because the action is chosen by the view's id.
        View remove = new View(activity);
        remove.setId(R.id.menu_tv_0);
        activity.onClick(remove);
        AccountTestSupport.await(() -> !DataRepository.getInstance().getAlbums().contains(album));
        // Removal clears the selected state set by the add.
        assertFalse(activity.findViewById(R.id.actionbar_right_imgicon).isSelected());
    }

    @Test
    public void sharesASongAlbumWhoseItemsNeedAnUpdate() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        // Opens a2 and returns once a row titled River Lights is laid out.
        AlbumDetailActivity activity = open("a2", "River Lights");
        activity.findViewById(R.id.actionbar_right_container).performClick();
        // The same action-bar button that added a1 opens the share dialog for this song album.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        item(activity, "River Lights").performClick();
        // Clicking the item runs the update check, which answers with this toast.
        assertEquals("暂无更新", AccountTestSupport.awaitToast());
    }

    @Test
    public void laterPartUnlocksOnceTheEarlierItemsAreDone() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000003", "student2");
        // student2 has not finished a1's earlier items, so the later row starts locked.
        AlbumDetailActivity activity = open("a1", "River Lights");
        assertEquals(View.VISIBLE, item(activity, "River Lights").findViewById(R.id.img_locked).getVisibility());
        item(activity, "River Lights").performClick();
        // A locked item answers a click with the unlock dialog instead of opening.
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenLockDialog);

        // Marks items s5 and s1 of a1 as done for the signed-in student, calling Api directly
        // rather than through the screen.
        PracticeTestSupport.call(m -> Api.getInstance().requestAlbumPast("s5", "a1", m));
        PracticeTestSupport.call(m -> Api.getInstance().requestAlbumPast("s1", "a1", m));
        // A fresh screen is opened because the old one still holds the list loaded before the
        // progress changed.
        activity = open("a1", "River Lights");
        assertEquals(View.GONE, item(activity, "River Lights").findViewById(R.id.img_locked).getVisibility());
        // After the progress update, First Chords shows its level view.
        assertEquals(View.VISIBLE, item(activity, "First Chords").findViewById(R.id.level).getVisibility());
    }

    /**
     * Returns only after the named row is laid out, so callers can use item() at once.
     */
    private static AlbumDetailActivity open(String aid, final String itemName) throws Exception {
        final AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class,
                AlbumDetailActivity.createIntent(RuntimeEnvironment.getApplication(), aid, 0)).setup().get();
        AccountTestSupport.await(() -> item(activity, itemName) != null);
        return activity;
    }

    /** The laid-out row of the album item with this name. */
    private static View item(AlbumDetailActivity activity, String name) {
        // Only children of the RecyclerView that are currently laid out are searched, which is why
        // the class sets a tall screen.
        RecyclerView list = activity.findViewById(R.id.spring_refresh_content);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.title);
            // Rows without img_locked or title are skipped; the first row whose title matches
            // exactly is returned.
            if (row.findViewById(R.id.img_locked) != null && title != null && name.equals(title.getText().toString())) return row;
        }
        // Returns null when no laid-out row matches; open keeps polling until one does.
        return null;
    }
}
