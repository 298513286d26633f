/*
 * Tests MyProfileFragment, the me tab of EvtaTiaActivity, against one StandInServer shared by the
 * class. Before each test, openTheMeTab builds the data behind the counters through the app's Api,
 * with send waiting for each reply: a student follows uid 1001, then the teacher account
 * favourites a post, saves song s1 and reports a play of it. It then opens the main screen with
 * the player service bound, checks the me tab and waits until the teacher's nickname shows. The
 * tests read the counters, follow each shortcut to its screen and wait for rows, and remove the
 * tab while a refresh is in flight.
 */
package me.evtatia.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.squareup.okhttp.FormEncodingBuilder;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.net.Api;
import me.evtatia.app.service.EvtaTiaPlayerService;
import me.evtatia.app.ui.activity.EvtaTiaActivity;
import me.evtatia.app.ui.activity.MyClassActivity;
import me.evtatia.app.ui.activity.NoticeListActivity;
import me.evtatia.app.ui.activity.QRCodeActivity;
import me.evtatia.app.ui.activity.feed.SocialTestSupport;
import me.evtatia.app.ui.activity.me.FavoriteOfMineActivity;
import me.evtatia.app.ui.activity.me.FeedOfMineActiviy;
import me.evtatia.app.ui.activity.me.SongOfMineActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.utils.SimpleCallbackImp;

/**
 * The "me" tab of the main screen: the counters of the signed-in teacher, whom a student follows
 * and who keeps a favourite post and a song and has played a course's song, and the shortcuts to
 * each of those lists.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyProfileFragmentTest {

    /**
     * One server for all tests while the setup runs again before each: follows, favourite posts
     * and saved songs are sets on the server, so repeating them leaves those counters at one.
     */
    @ClassRule
    public static final StandInServer server = new StandInServer();
    private View tab;
    private Activity main;

    /** Waits for the reply of a request sent with this callback. */
    private static void send(java.util.function.Consumer<SimpleCallbackImp> request) throws Exception {
        // A one-element array, since the anonymous callback can only change the contents of an
        // effectively final variable.
        final boolean[] done = new boolean[1];
        request.accept(new SimpleCallbackImp() {
            @Override
            public void handleMessage(Message msg) {
                // The flag is set on any message without reading it; the wait proves only that a
                // reply came back, not that the request succeeded.
                done[0] = true;
            }
        });
        AccountTestSupport.await(() -> done[0]);
    }

    @Before
    public void openTheMeTab() throws Exception {
        EvtaTiaApplication app = AppUnderTest.start();
        // the host's part of binding: the player service the main screen binds to
        EvtaTiaPlayerService player = Robolectric.buildService(EvtaTiaPlayerService.class).create().get();
        // The shadow application returns this binder to a bindService for EvtaTiaPlayerService,
        // here the one the created service gives from onBind, so the main screen's binding
        // connects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EvtaTiaPlayerService.class), player.onBind(new Intent(app, EvtaTiaPlayerService.class)));
        AccountTestSupport.signIn("13800000002", "student1");
        // The student's follow of uid 1001 is the one fan that the fans counter expects.
        send(reply -> Api.getInstance().relationShipUtil(Api.FOLLOW, "1001", reply));
        // Signing in again switches the account, so the later requests are made as the teacher.
        AccountTestSupport.signIn("13800000001", "teacher1");
        final String post = SocialTestSupport.feedWith("Morning Stroll");
        send(reply -> Api.getInstance().requestDoFavorite(false, 0, post, MessageObj.obtain(reply, 1, 0)));
        send(reply -> Api.getInstance().requestAddSong("s1", reply));
        // a played course song makes its course one of "my courses"
        send(reply -> Api.getInstance().post("v2/score/playresult", new FormEncodingBuilder().add("mid", "s1").add("duration", "60").build(), reply));

        // The main screen is built only after the data exists, so its first profile load already
        // sees it.
        main = Robolectric.buildActivity(EvtaTiaActivity.class, EvtaTiaActivity.createIntent(app)).setup().get();
        ((RadioGroup) main.findViewById(R.id.main_tab)).check(R.id.main_tab_me);
        // Idling the main looper runs the fragment switch that checking the tab starts.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : ((EvtaTiaActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof MyProfileFragment) tab = f.getView();
        // The profile loads over the network; waiting for the nickname makes the counters read
        // only after it arrived.
        AccountTestSupport.await(() -> "Teacher Lin".equals(text(R.id.tv_nickname)));
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCounters() {
        assertEquals("1", text(R.id.tv_feeds_count));
        assertEquals("1", text(R.id.tv_fans_count));
        // Following stays 0, as the teacher follows no one in this setup.
        assertEquals("0", text(R.id.tv_follow_count));
        assertEquals("1", text(R.id.tv_favorite_count));
        assertEquals("1", text(R.id.tv_song_count));
    }

    @Test
    public void eachShortcutOpensItsListFromTheServer() throws Exception {
        // The two arrays line up by index: each button must open the screen at the same position.
        int[] buttons = {R.id.btn_feeds, R.id.btn_favorite, R.id.btn_item_song, R.id.btn_item_class, R.id.btn_item_message};
        Class<?>[] screens = {FeedOfMineActiviy.class, FavoriteOfMineActivity.class, SongOfMineActivity.class, MyClassActivity.class, NoticeListActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            tab.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // launch its own click caused.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            final Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], intent).setup().get();
            // rows gives -1 when the screen has no list, so the wait holds until some list shows
            // at least one row from the server.
            AccountTestSupport.await(() -> rows(screen.getWindow().getDecorView()) > 0);
        }
        tab.findViewById(R.id.actionbar_left_container).performClick();
        assertEquals(QRCodeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aProfileReplyAfterTheTabIsGoneIsDropped() throws Exception {
        // onRefresh sends a profile request, and removing the fragment right after leaves its
        // reply with no tab to fill.
        for (Fragment f : ((EvtaTiaActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof MyProfileFragment) {
                ((MyProfileFragment) f).onRefresh();
                ((EvtaTiaActivity) main).getSupportFragmentManager().beginTransaction().remove(f).commitNow();
            }
        // Runs the app for 1000 ms so that reply is delivered; the test has no assertion and fails
        // only if handling it throws.
        AccountTestSupport.runFor(1000);
    }

    /** The rows of the first list in the view tree. */
    private static int rows(View view) {
        // A RecyclerView without an adapter counts as an empty list (0), not as no list.
        if (view instanceof RecyclerView) return ((RecyclerView) view).getAdapter() == null ? 0 : ((RecyclerView) view).getAdapter().getItemCount();
        if (view instanceof AdapterView) return ((AdapterView<?>) view).getCount();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                int n = rows(((ViewGroup) view).getChildAt(i));
                // Any count of 0 or more ends the depth-first search, so an empty first list hides
                // the ones after it; -1 means no list in that branch.
                if (n >= 0) return n;
            }
        return -1;
    }
}
