package me.evtatia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calmetro.evtatia.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.ui.activity.unity.UnityPlayerActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** On a device that runs Unity, entering a game challenge opens Unity's game scene on the challenge's song. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EvtaTiaCompetitionsActivityTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void startApp() {
        AppUnderTest.start();
    }

    @Test
    public void gameChallengeOpensUnityGameScene() throws Exception {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        AccountTestSupport.signIn("13800000002", "student1");
        EvtaTiaCompetitionsActivity screen = Robolectric.buildActivity(EvtaTiaCompetitionsActivity.class,
                EvtaTiaCompetitionsActivity.createIntent(RuntimeEnvironment.getApplication(), "c1")).setup().get();
        AccountTestSupport.await(() -> screen.findViewById(R.id.title3).isSelected());
        screen.findViewById(R.id.title3).performClick();

        Intent unity = shadowOf(screen).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), unity.getComponent().getClassName());
        assertEquals("unity://loadresource?redirect=GameScene&scoreId=s2",
                Robolectric.buildActivity(UnityPlayerActivity.class, unity).get().parseRoute(unity));
    }
}
