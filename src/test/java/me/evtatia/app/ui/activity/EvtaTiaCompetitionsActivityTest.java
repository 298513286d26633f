/*
 * Drives the challenge screen, EvtaTiaCompetitionsActivity, under Robolectric against the server
 * rule. The first test opens the screen from the history list and checks who may enter: a
 * logged-out user goes to login, a signed-in student goes to video recording, and a judge gets a
 * toast. The second test gives a running screen another challenge's intent and checks that the
 * screen is rebuilt. The third checks that on an arm64 device a game challenge starts
 * UnityPlayerActivity with a route to the game scene.
 */
package me.evtatia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.squareup.okhttp.FormEncodingBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.unity.UnityPlayerActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.ui.activity.welcome.LoginActivity;

/**
 * The challenge page, opened from the list of challenges, and who may enter it; on a device that
 * runs Unity, entering a game challenge opens Unity's game scene on the challenge's song.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EvtaTiaCompetitionsActivityTest {
    /**
     * Because this is an instance Rule, each test method gets its own server, unlike the
     * class-wide rule in the other test classes.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void challengeFromTheListAndItsEntryRules() throws Exception {
        Application app = AppUnderTest.start();
        EvtaTiaCompetitionsHistoryActivity history = Robolectric.buildActivity(EvtaTiaCompetitionsHistoryActivity.class,
                new Intent(app, EvtaTiaCompetitionsHistoryActivity.class)).setup().get();
        // The history list fills asynchronously, so the test waits for both rows before it taps
        // the second row, at position 1.
        AccountTestSupport.await(() -> history.adapter.getCount() == 2);
        // The ListView is taken as the first child of the content frame, so this line depends on
        // the history layout keeping the list at its root.
        shadowOf((ListView) ((ViewGroup) history.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(1);
        EvtaTiaCompetitionsActivity page = StartedScreens.open(EvtaTiaCompetitionsActivity.class);
        TextView enter = page.findViewById(R.id.title3);
        // Waiting for the enter button to be selected holds the clicks below until the page has
        // loaded the challenge.
        AccountTestSupport.await(enter::isSelected);
        assertEquals("Morning Stroll challenge", ((TextView) page.findViewById(R.id.title)).getText().toString());

        // logged out: the login screen
        enter.performClick();
        StartedScreens.next(LoginActivity.class);

        // signed in: recording an entry for this video challenge
        AccountTestSupport.signIn("13800000002", "student1");
        enter.performClick();
        // The tapped row is challenge c2, and the recording screen receives its id under the "cid"
        // extra.
        assertEquals("c2", StartedScreens.next(RecordVideoActivity.class).getStringExtra("cid"));

        // a judge may not enter
        final boolean[] judged = new boolean[1];
        // Posting to verify/judges marks the signed-in user as a judge. The Handler on the main
        // looper only records that the reply came back, and the test waits for that below.
        Api.getInstance().post("verify/judges", new FormEncodingBuilder().add("name", "Mia").build(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                judged[0] = true;
            }
        });
        AccountTestSupport.await(() -> judged[0]);
        // onRefresh reloads the page, so isJudge can pick up the judge status that was set just
        // before.
        page.onRefresh();
        AccountTestSupport.await(page::isJudge);
        enter.performClick();
        // This time the click produces a toast and no screen; the toast text is compared exactly.
        AccountTestSupport.await(() -> "评委不能参赛哦！！！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void broughtBackForAnotherChallengeShowsThatOne() throws Exception {
        Application app = AppUnderTest.start();
        ActivityController<EvtaTiaCompetitionsActivity> screen = Robolectric.buildActivity(EvtaTiaCompetitionsActivity.class,
                EvtaTiaCompetitionsActivity.createIntent(app, "c1")).setup();
        AccountTestSupport.await(() -> "River Lights challenge".equals(((TextView) screen.get().findViewById(R.id.title)).getText().toString()));
        EvtaTiaCompetitionsActivity first = screen.get();
        // newIntent hands a second intent to the running screen, and idling the main looper lets
        // the screen handle it and be recreated.
        screen.newIntent(EvtaTiaCompetitionsActivity.createIntent(app, "c2"));
        shadowOf(Looper.getMainLooper()).idle();
        // the screen is built again; Android builds it with the intent it was last given
        assertNotSame(first, screen.get());
        // The old instance's intent now carries c2, so the screen swapped in the new intent before
        // it was rebuilt.
        assertEquals("c2", first.getIntent().getStringExtra("rankID"));
    }

    @Test
    public void gameChallengeOpensUnityGameScene() throws Exception {
        AppUnderTest.start();
        // Reporting arm64-v8a as the only supported ABI makes this host count as a device that
        // runs Unity.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        // The user signs in first, so the click on enter goes to the game and not to the login
        // screen.
        AccountTestSupport.signIn("13800000002", "student1");
        EvtaTiaCompetitionsActivity screen = Robolectric.buildActivity(EvtaTiaCompetitionsActivity.class,
                EvtaTiaCompetitionsActivity.createIntent(RuntimeEnvironment.getApplication(), "c1")).setup().get();
        AccountTestSupport.await(() -> screen.findViewById(R.id.title3).isSelected());
        screen.findViewById(R.id.title3).performClick();

        Intent unity = shadowOf(screen).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), unity.getComponent().getClassName());
        // get() without setup only constructs the Unity activity, which is enough to call
        // parseRoute on the started intent. The route names GameScene and score s2, the song of
        // challenge c1.
        assertEquals("unity://loadresource?redirect=GameScene&scoreId=s2",
                Robolectric.buildActivity(UnityPlayerActivity.class, unity).get().parseRoute(unity));
    }
}
