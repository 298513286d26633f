/*
 * Drives the practice tab end to end against the app's test server. Each test signs in through
 * PracticeTestSupport, seeds server state with one of the app's own Api requests, opens the main
 * screen on the practice tab and then acts on its views as a user would. Replies arrive
 * asynchronously, so every check that depends on server data first waits on a visible condition
 * with AccountTestSupport.await. The private helpers find a course or score list by the class of
 * the child fragment that holds it. The search helper runs one query on a newly built search
 * screen.
 */
package me.evtatia.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import me.evtatia.app.ServerUnderTest;
import me.evtatia.app.net.Api;
import me.evtatia.app.favorite.DataRepository;
import me.evtatia.app.model.GuitarProInfor;
import me.evtatia.app.ui.activity.EvtaTiaActivity;
import me.evtatia.app.ui.activity.SearchActivity;
import me.evtatia.app.ui.activity.StartedScreens;
import me.evtatia.app.ui.activity.common.SongActivity;
import me.evtatia.app.ui.course.AlbumListFragment2;
import me.evtatia.app.ui.course.LessonTestSupport;
import me.evtatia.app.ui.course.SongOfMineListFragment;
import org.robolectric.Robolectric;
import me.evtatia.app.ui.activity.tool.ToolPopup;
import me.evtatia.app.ui.activity.tool.ToolTunerActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** The practice tab's header: practice time, the daily check-in and its streak, the tab order and the tools overlay. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PracticeFragmentTest {

    /**
     * A fresh server for each test, so albums, scores and check-ins added in one test never reach
     * another.
     */
    @Rule
    public final ServerUnderTest server = new ServerUnderTest();

    @Test
    public void checksInOnceAndOrdersTabsByLevel() throws Exception {
        PracticeTestSupport.start("13800000002", "student1");
        final GuitarProInfor played = new GuitarProInfor();
        played.setMid("s1");
        // Records one played session for song s1 before the tab opens, so the header has practice
        // time to show.
        PracticeTestSupport.call(m -> Api.getInstance().getGamePlayResult(null, played, 80, 150, 1, m));
        EvtaTiaActivity main = PracticeTestSupport.openPracticeTab();
        View view = PracticeTestSupport.practice(main).getView();
        final View sign = view.findViewById(R.id.btn_signature);
        // The check-in button is enabled only once the header has loaded, so every header check
        // waits on it. The 150 s then shows as 2, not 3: the half minute of 150 / 60 = 2.5 is
        // dropped.
        AccountTestSupport.await(() -> sign.isEnabled());
        // 150 s of practice, in minutes
        assertEquals("2", ((TextView) view.findViewById(R.id.txt_time_value)).getText().toString());
        // level 3: my courses first
        assertEquals("我的课程", ((RadioButton) view.findViewById(R.id.radio_1)).getText().toString());

        // Checking in swaps the button for the streak text: the button goes, the label appears
        // with a one-day streak, and a dialog opens.
        sign.performClick();
        final TextView streak = view.findViewById(R.id.txt_keep_time);
        AccountTestSupport.await(() -> streak.getVisibility() == View.VISIBLE);
        assertEquals("持续打卡1天", streak.getText().toString());
        assertEquals(View.GONE, sign.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog is closed before the tools step, so that step starts with no dialog open.
        ShadowDialog.getLatestDialog().dismiss();

        // The tools button shows a ToolPopup that lives in the activity's view tree, not the
        // fragment's, which is why it is looked up on main.
        view.findViewById(R.id.btn_tool).performClick();
        ToolPopup tools = main.findViewById(R.id.tool_popup);
        assertTrue(tools.isShowing());
        tools.findViewById(R.id.rl_tuner).performClick();
        // Tapping the tuner row starts ToolTunerActivity with the boolean extra orientation set to
        // true.
        assertTrue(StartedScreens.next(ToolTunerActivity.class).getBooleanExtra("orientation", false));
    }

    @Test
    public void listsMyCoursesAndDeletesOne() throws Exception {
        PracticeTestSupport.start("13800000002", "student1");
        // Adds album a1 on the server first, so the course list has one entry when the tab loads.
        PracticeTestSupport.call(m -> Api.getInstance().requestAddAlbum("a1", 0, m));
        EvtaTiaActivity main = PracticeTestSupport.openPracticeTab();
        final RecyclerView list = courses(main);
        // the album, then the "add more" row
        AccountTestSupport.await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("Guitar from zero", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Row 1 is the add-more row; tapping its desc view opens SongActivity with type 0.
        list.getChildAt(1).findViewById(R.id.desc).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(SongActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(0, add.getIntExtra("type", -1));

        // Deleting row 0 leaves only the add-more row, a count of 1, and also empties the album
        // list in DataRepository.
        list.getChildAt(0).findViewById(R.id.swipe_delete).performClick();
        AccountTestSupport.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(0, DataRepository.getInstance().getAlbums().items.size());
    }

    @Test
    public void higherLevelSeesScoresFirstAndDeletesOne() throws Exception {
        // A second account, whose level puts scores before courses. The first tab label is set
        // only after data arrives, hence the wait on its text.
        PracticeTestSupport.start("13800000003", "student2");
        PracticeTestSupport.call(m -> Api.getInstance().requestAddScore("s2", m));
        EvtaTiaActivity main = PracticeTestSupport.openPracticeTab();
        View view = PracticeTestSupport.practice(main).getView();
        final RadioButton first = view.findViewById(R.id.radio_1);
        AccountTestSupport.await(() -> "我的曲谱".equals(first.getText().toString()));
        final RecyclerView list = scores(main);
        // divider, the song, its divider
        AccountTestSupport.await(() -> list.getChildCount() == 3);
        assertEquals("River Lights", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        // The song sits at child index 1 between two dividers. Deleting it leaves a divider and an
        // empty tip, so the list falls to two items.
        list.getChildAt(1).findViewById(R.id.swipe_delete).performClick();
        // divider, the empty tip
        AccountTestSupport.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(0, DataRepository.getInstance().getScores().items.size());
    }

    @Test
    public void searchesCoursesFromTheTabAndSongs() throws Exception {
        PracticeTestSupport.start("13800000002", "student1");
        EvtaTiaActivity main = PracticeTestSupport.openPracticeTab();
        // The action bar search on the practice tab opens the search screen with Type 0, the
        // course search.
        main.findViewById(R.id.ab_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("Type", -1));
        // A course search for zero gives 1 row, and a song search (Type 1) for folk gives 2, each
        // counted without the footer.
        assertEquals(1, search(intent, "zero", "共3关"));
        assertEquals(2, search(new Intent().putExtra("Type", 1), "folk", "River Lights"));
    }

    @Test
    public void aNewSearchReplacesOneStillLoading() throws Exception {
        PracticeTestSupport.start("13800000002", "student1");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("Type", 1)).setup().get();
        EditText input = activity.findViewById(R.id.search);
        input.setText("river");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        input.setText("harbour"); // before the first reply is shown
        // The looper is not idled between the two searches, so the first reply cannot be handled
        // before the second query is sent.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView results = activity.findViewById(R.id.recycler);
        AccountTestSupport.await(() -> results.getAdapter().getItemCount() > 1);
        LessonTestSupport.text(activity, "Quiet Harbour");
        // Exactly one result row besides the footer, so the first query's results were not added
        // to the list.
        assertEquals(1, results.getAdapter().getItemCount() - 1);
    }

    /** Runs a search on a new search screen, which shows the given text; the number of result rows (without the footer). */
    private static int search(Intent intent, String words, String shown) throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.search);
        input.setText(words);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView results = activity.findViewById(R.id.recycler);
        // More than one item means at least one result row beyond the footer that is always there.
        AccountTestSupport.await(() -> results.getAdapter().getItemCount() > 1);
        LessonTestSupport.text(activity, shown);
        // Subtracting one removes the footer: for example, three items mean two results.
        return results.getAdapter().getItemCount() - 1;
    }

    private static RecyclerView courses(EvtaTiaActivity main) {
        return list(main, AlbumListFragment2.class);
    }

    private static RecyclerView scores(EvtaTiaActivity main) {
        return list(main, SongOfMineListFragment.class);
    }

    /**
     * Searches only the practice fragment's child fragments. A missing list fails the test with an
     * AssertionError that names the class.
     */
    private static RecyclerView list(EvtaTiaActivity main, Class<?> kind) {
        for (Fragment f : PracticeTestSupport.practice(main).getChildFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return (RecyclerView) f.getView().findViewById(R.id.recycler);
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }
}
