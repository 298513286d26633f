/*
 * Checks GameNoviceGuideActivity from its video to the game launch in a single test. The guide
 * opens with a song whose mid is s1, and its VideoView must be started on the bundled guide video.
 * No real playback happens, so the shadow's completion listener is fired by hand. After the video
 * hides and the looper clock is moved forward, the game button must start GuitarGameActivity with
 * the same song and finish the guide.
 */
package me.evtatia.app.ui.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.calmetro.evtatia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowVideoView;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.model.GuitarProInfor;

/** The first-game guide plays its video, then leads on to the game with the chosen song. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameNoviceGuideActivityTest {

    @Before
    public void startApp() {
        // The app must be started before the guide is built.
        AppUnderTest.start();
    }

    @Test
    public void playsTheGuideThenStartsTheGame() {
        GuitarProInfor song = new GuitarProInfor();
        song.setMid("s1");
        GameNoviceGuideActivity guide = Robolectric.buildActivity(GameNoviceGuideActivity.class,
                new Intent().putExtra("key_guitar_pro_infor", song)).setup().get();
        VideoView video = (VideoView) guide.findViewById(R.id.video);
        ShadowVideoView shadow = shadowOf(video);
        // START is the shadow's record that start was called, not that any frames played.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // The expected URI is built from the package name and the raw resource id, the usual
        // android.resource form.
        assertEquals("android.resource://" + guide.getPackageName() + "/" + R.raw.game_guide_file_480,
                shadow.getVideoURIString());

        // Fires completion directly, passing null for the player.
        shadow.getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, video.getVisibility());
        // Advances the main looper's clock by 5 s, running the delayed steps posted after
        // completion, such as hiding the first info panel.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(View.GONE, guide.findViewById(R.id.info_container1).getVisibility());

        guide.findViewById(R.id.btn_game).performClick();
        Intent game = shadowOf(guide).getNextStartedActivity();
        assertEquals(GuitarGameActivity.class.getName(), game.getComponent().getClassName());
        // The song travels as a Serializable extra; only its mid is compared.
        assertEquals("s1", ((GuitarProInfor) game.getSerializableExtra("key_guitar_pro_infor")).getMid());
        assertTrue(guide.isFinishing());
    }
}
