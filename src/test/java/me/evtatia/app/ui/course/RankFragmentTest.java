/*
 * Drives the challenge ranking screen against a ServerUnderTest. Each test first seeds scored
 * works through enter(), and then usually signs in as the teacher account, because every later Api
 * call and screen runs as whoever signed in last. open() starts EvtaTiaCompetitionsActivity for a
 * challenge id and waits for its pager. names(), row() and list() then reach the ranked
 * RecyclerView inside one pager page. The tab index picks the ranking: tab 0 shows like counts,
 * and tab 2 carries the vote button and vote counts.
 */
package me.evtatia.app.ui.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.JsonParser;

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
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.EvtaTiaCompetitionsActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.ui.fragment.PracticeTestSupport;
import me.evtatia.app.utils.MessageObj;

/** A challenge's ranks by likes, newest, judges' votes and score, and a judge's vote. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2400dp")
public class RankFragmentTest {

    @Rule
    public final ServerUnderTest server = new ServerUnderTest();

    @Test
    public void ranksByLikesAndNewestAndAJudgeVotes() throws Exception {
        // Mia (student1, 90 points) enters first and Kai (student2, 70 points) second. Only Kai's
        // work id is kept, for the like below.
        enter("13800000002", "student1", "c1", 90, "A");
        final String kaiWork = enter("13800000003", "student2", "c1", 70, "B");
        AccountTestSupport.signIn("13800000001", "teacher1");
        // This call goes out under the teacher's session, which is also the account that casts the
        // vote later in this test.
        PracticeTestSupport.call(m -> Api.getInstance().requestApplyJudges("{}", m));
        // Kai's work gets a single like. Tab 0 then puts Kai ahead of Mia's 90-point work, so that
        // order follows likes and not score.
        PracticeTestSupport.call(m -> Api.getInstance().requestPariseOpus(true, kaiWork, m));

        EvtaTiaCompetitionsActivity activity = open("c1");
        assertEquals("[Kai, Mia]", names(activity, 0).toString());
        assertEquals("1赞", ((TextView) row(activity, 0, "Kai").findViewById(R.id.title2)).getText().toString());
        assertEquals("[Kai, Mia]", names(activity, 1).toString());
        // Before any vote, tab 2 lists Mia first, and the vote below reverses that order.
        assertEquals("[Mia, Kai]", names(activity, 2).toString());

        // The vote dialog is confirmed without touching its count field.
        row(activity, 2, "Kai").findViewById(R.id.vote_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertEquals("投票成功", AccountTestSupport.awaitToast());
        // A new activity loads the ranks again from the server, so the changed order shows the
        // vote was stored and not only redrawn.
        final EvtaTiaCompetitionsActivity again = open("c1");
        assertEquals("[Kai, Mia]", names(again, 2).toString());
        assertEquals("1票", ((TextView) row(again, 2, "Kai").findViewById(R.id.title2)).getText().toString());
        assertEquals(0, again.getHasVote());
    }

    @Test
    public void aTooLargeVoteCountIsRefused() throws Exception {
        enter("13800000002", "student1", "c1", 90, "A");
        enter("13800000003", "student2", "c1", 70, "B");
        AccountTestSupport.signIn("13800000001", "teacher1");
        PracticeTestSupport.call(m -> Api.getInstance().requestApplyJudges("{}", m));
        EvtaTiaCompetitionsActivity activity = open("c1");
        // This call is made only for its side effect: it switches to tab 2 and waits until both
        // rows are bound, so row() can find Kai.
        names(activity, 2);
        row(activity, 2, "Kai").findViewById(R.id.vote_btn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.count_edit)).setText("99999999999");
        // The count entered above has eleven digits, more than an int can hold (2147483647). The
        // dialog answers with the invalid-count toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertEquals("请设置有效投票数量！", AccountTestSupport.awaitToast());
    }

    @Test
    public void ranksByScoreWithTheWorksLevel() throws Exception {
        // This test uses challenge c2. Kai's work, entered second, has the higher score (85
        // against 60) and leads tab 1.
        enter("13800000002", "student1", "c2", 60, "C");
        enter("13800000003", "student2", "c2", 85, "A");
        EvtaTiaCompetitionsActivity activity = open("c2");
        assertEquals("[Kai, Mia]", names(activity, 1).toString());
        View kai = row(activity, 1, "Kai");
        assertEquals("85分", ((TextView) kai.findViewById(R.id.title2)).getText().toString());
        // title1 shows the work's level string as given to enter(), and title2 shows the score
        // with the 分 suffix.
        assertEquals("A", ((TextView) kai.findViewById(R.id.title1)).getText().toString());
    }

    /** Signs in and puts a work with this score into the challenge; the work's id. */
    private static String enter(String tel, String password, String challenge, int score, String level) throws Exception {
        AccountTestSupport.signIn(tel, password);
        // The reply object's result field carries the server's JSON body. The fixed 2 is passed
        // through to replaceChallengeWork as it stands.
        MessageObj.Msg reply = (MessageObj.Msg) PracticeTestSupport.call(m -> Api.getInstance().replaceChallengeWork(challenge, 2, score, level, m)).obj;
        // The work id is read from data.id of that JSON. If the field is missing, the call throws
        // and the test fails.
        return JsonParser.parseString(reply.result).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
    }

    /**
     * The activity is run through setup() with the challenge id from createIntent. The wait
     * matters because list() calls getAdapter().instantiateItem, which would throw while the pager
     * or its adapter is still absent.
     */
    private static EvtaTiaCompetitionsActivity open(String id) throws Exception {
        final EvtaTiaCompetitionsActivity activity = Robolectric.buildActivity(EvtaTiaCompetitionsActivity.class,
                EvtaTiaCompetitionsActivity.createIntent(RuntimeEnvironment.getApplication(), id)).setup().get();
        AccountTestSupport.await(() -> activity.findViewById(R.id.spring_refresh_child_scroller) instanceof ViewPager
                && ((ViewPager) activity.findViewById(R.id.spring_refresh_child_scroller)).getAdapter() != null);
        return activity;
    }

    /** The names on one tab's ranked rows, once they are shown. */
    private static List<String> names(final EvtaTiaCompetitionsActivity activity, final int tab) throws Exception {
        ((ViewPager) activity.findViewById(R.id.spring_refresh_child_scroller)).setCurrentItem(tab);
        // Idling the main looper processes the page change, so the page's fragment can get its
        // view before polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> names = new ArrayList<>();
        AccountTestSupport.await(() -> {
            // await runs this block again and again. Clearing first stops a partial earlier pass
            // from leaving duplicate names.
            names.clear();
            RecyclerView list = list(activity, tab);
            // list is null while the page fragment has no view yet. The loop then adds nothing and
            // the check fails until the next try.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.name);
                if (name != null) names.add(name.getText().toString());
            }
            // Every test seeds exactly two works, so two named rows mean the tab is fully shown.
            return names.size() == 2;
        });
        return names;
    }

    /**
     * Only rows currently attached to the RecyclerView are searched. A missing name throws
     * AssertionError and fails the test.
     */
    private static View row(EvtaTiaCompetitionsActivity activity, int tab, String name) {
        RecyclerView list = list(activity, tab);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.name);
            if (t != null && name.equals(t.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row of " + name);
    }

    private static RecyclerView list(EvtaTiaCompetitionsActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.spring_refresh_child_scroller);
        // instantiateItem is used here only to reach the page object at that index. A page that is
        // not a Fragment, or has no view yet, yields null.
        Object page = pager.getAdapter().instantiateItem(pager, tab);
        View view = page instanceof Fragment ? ((Fragment) page).getView() : null;
        return view == null ? null : (RecyclerView) view.findViewById(R.id.rank_recycler);
    }
}
