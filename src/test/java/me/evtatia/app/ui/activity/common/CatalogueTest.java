/*
 * Checks the catalogue screens against the ServerUnderTest rule, waiting for each asynchronous
 * load. texts is the shared reader: it idles the main looper, then collects the visible text of
 * one view id from each laid-out row of a RecyclerView. page returns one difficulty tab's list
 * from SongAddActivity's pager adapter, or an empty list until that tab's view exists. The tall
 * screen qualifier gives every row room to be laid out, because texts sees only rows that exist as
 * children.
 */
package me.evtatia.app.ui.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.calmetro.evtatia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.ServerUnderTest;
import me.evtatia.app.favorite.DataRepository;
import me.evtatia.app.model.Classis;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.AlbumListActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** The catalogue: course and song home screens, all song albums, songs by style and difficulty, hot and new. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2400dp")
public class CatalogueTest {

    /**
     * A plain Rule gives each test a fresh server.
     */
    @Rule
    public final ServerUnderTest server = new ServerUnderTest();

    @Test
    public void courseHomeShowsBannerAndCourseAlbums() throws Exception {
        SongActivity activity = open(0);
        final ViewPager banner = activity.findViewById(R.id.simple_pager);
        final RecyclerView list = activity.findViewById(R.id.spring_refresh_child_scroller);
        // Both loads are asynchronous, so the test waits for one banner page and one course album
        // together.
        AccountTestSupport.await(() -> banner.getAdapter().getCount() == 1 && texts(list, R.id.title0).size() == 1);
        assertEquals("[Guitar from zero]", texts(list, R.id.title0).toString());
    }

    @Test
    public void songHomeShowsBannerAlbumsStylesSongsAndAllAlbums() throws Exception {
        SongActivity activity = open(1);
        final ViewPager banner = activity.findViewById(R.id.simple_pager);
        final RecyclerView list = activity.findViewById(R.id.spring_refresh_child_scroller);
        // The song home must show one banner page and five song titles before its sections are
        // checked.
        AccountTestSupport.await(() -> banner.getAdapter().getCount() == 1 && texts(list, R.id.title).size() == 5);
        assertEquals("[Folk evenings]", texts(list, R.id.title0).toString());
        GridView styles = activity.findViewById(R.id.grid);
        // The style grid holds eight cells.
        assertEquals(8, styles.getAdapter().getCount());

        // Style cell 4 opens SongOtherActivity and cell 5 opens SongAddActivity, so those two
        // cells route to different screens.
        styles.performItemClick(null, 4, 4);
        assertEquals(SongOtherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        styles.performItemClick(null, 5, 5);
        assertEquals(SongAddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.more).performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        AlbumListActivity albums = Robolectric.buildActivity(AlbumListActivity.class, all).setup().get();
        final RecyclerView albumList = albums.findViewById(R.id.recycler);
        AccountTestSupport.await(() -> texts(albumList, R.id.title0).size() == 1);
        assertEquals("[Folk evenings]", texts(albumList, R.id.title0).toString());
    }

    @Test
    public void songsByStyleAndDifficultyFilteredByLetterAndAdded() throws Exception {
        AccountTestSupport.signIn("13800000002", "student1");
        // Entry 5 of the "label4" defaults is passed as the Item extra, and its label appears in
        // the title asserted below.
        Classis pop = Classis.getDefaults("label4").get(5);
        final SongAddActivity activity = Robolectric.buildActivity(SongAddActivity.class,
                new Intent().putExtra("Item", pop)).setup().get();
        final ViewPager pager = activity.findViewById(R.id.pager);
        AccountTestSupport.await(() -> texts(page(activity, 0), R.id.title).size() == 1);
        assertEquals("[Morning Stroll]", texts(page(activity, 0), R.id.title).toString());
        // Tab 2's list is only filled once it is selected, so the test waits again after
        // switching.
        pager.setCurrentItem(2);
        AccountTestSupport.await(() -> texts(page(activity, 2), R.id.title).size() == 1);
        assertEquals("[Open Road]", texts(page(activity, 2), R.id.title).toString());

        activity.findViewById(R.id.actionbar_az).performClick();
        GridView letters = ShadowDialog.getLatestDialog().findViewById(R.id.grid);
        letters.performItemClick(null, 15, 15); // O
        // Picking a letter switches the animator to child 1, the filtered list, and adds the
        // letter to the title.
        assertEquals(1, ((ViewAnimator) activity.findViewById(R.id.viewanimator)).getDisplayedChild());
        assertEquals("流行(O)", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        final RecyclerView filtered = activity.findViewById(R.id.content).findViewById(R.id.recycler);
        AccountTestSupport.await(() -> texts(filtered, R.id.title).equals(List.of("Open Road")));

        // The options button on a row adds the song; its selected state shows whether the song has
        // been added.
        final View add = filtered.getChildAt(0).findViewById(R.id.options);
        assertFalse(add.isSelected());
        add.performClick();
        AccountTestSupport.await(() -> DataRepository.getInstance().getScores().items.size() == 1);
        // The row is looked up again because rebinding may replace the row view that was clicked.
        AccountTestSupport.await(() -> filtered.getChildAt(0).findViewById(R.id.options).isSelected());
    }

    @Test
    public void hotAndNewSongs() throws Exception {
        // Entries 4 and 0 of the same defaults must load lists that start with different songs.
        assertEquals("First Chords", firstSong(Classis.getDefaults("label4").get(4)));
        assertEquals("Morning Stroll", firstSong(Classis.getDefaults("label4").get(0)));
    }

    private static String firstSong(Classis kind) throws Exception {
        SongOtherActivity activity = Robolectric.buildActivity(SongOtherActivity.class,
                new Intent().putExtra("Item", kind)).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler);
        // Waits for five rows before taking the first, so the order is read from a full list.
        AccountTestSupport.await(() -> texts(list, R.id.title).size() == 5);
        return texts(list, R.id.title).get(0);
    }

    private static SongActivity open(int type) {
        return Robolectric.buildActivity(SongActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SongActivity.class).putExtra("type", type)).setup().get();
    }

    /** The list of one difficulty tab. */
    private static RecyclerView page(SongAddActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.pager);
        Fragment page = ((SongAddActivity.LabelPagerAdapter) pager.getAdapter()).fragments[index];
        // Before the tab's view exists an empty RecyclerView is returned, so texts gives an empty
        // list and await keeps polling instead of failing.
        return page.getView() == null ? new RecyclerView(activity) : (RecyclerView) page.getView().findViewById(R.id.recycler);
    }

    /** The texts of the given view in the list's laid-out rows. */
    static List<String> texts(RecyclerView list, int id) {
        // Idling first runs pending layout and posted work, so the rows reflect the latest data.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            // Only visible TextViews count; rows that lack the id or hide it add nothing.
            if (v instanceof TextView && v.isShown()) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }
}
