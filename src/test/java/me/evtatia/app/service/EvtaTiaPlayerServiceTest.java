/*
 * Plays a posted audio work from the tool tab's recommendation list and checks that the bound
 * background player service, its notification and the row's play control agree. The test binds the
 * service and registers the audio URL with Robolectric's media player, then signs in and posts the
 * work so it shows up in the list. It opens the main activity on the tool tab, finds the row's
 * control by laying out the list, and taps it twice. The main looper is idled by hand after each
 * step so posted UI work and player callbacks run.
 */
package me.evtatia.app.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ViewAnimator;

import com.calmetro.evtatia.R;
import com.squareup.okhttp.FormEncodingBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import me.evtatia.app.ServerUnderTest;
import me.evtatia.app.ui.activity.EvtaTiaActivity;
import me.evtatia.app.ui.activity.feed.SocialTestSupport;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.ui.fragment.ToolFragment;

/** A recommended work played from its row: the background player service plays it with its notification, and the row follows the player. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EvtaTiaPlayerServiceTest {

    @Rule
    public final ServerUnderTest server = new ServerUnderTest();

    @Test
    public void recommendedWorkPlaysInTheBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EvtaTiaPlayerService service = SocialTestSupport.bindPlayer();
        Uri tone = Uri.parse(server.base() + "/files/tone_a2.wav");
        // Robolectric's media player only accepts data sources that have media info registered;
        // this one lasts 2000 ms and takes 50 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone, null), new ShadowMediaPlayer.MediaInfo(2000, 50));

        AccountTestSupport.signIn("13800000002", "student1");
        SocialTestSupport.post("v2/posts", new FormEncodingBuilder().add("type", "4").add("content", "A tune")
                .add("media", "tone_a2.wav").add("media_type", "0").build());

        EvtaTiaActivity main = Robolectric.buildActivity(EvtaTiaActivity.class, new Intent(app, EvtaTiaActivity.class)).setup().get();
        ((RadioGroup) main.findViewById(R.id.main_tab)).check(R.id.main_tab_tool);
        // Switching tabs attaches the fragment through posted work, so the looper is drained
        // before the fragment manager is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ToolFragment recommendations = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ToolFragment) recommendations = (ToolFragment) f;
        }
        assertNotNull(recommendations);

        // The play control of the recommended work's row
        RecyclerView list = recommendations.getView().findViewById(R.id.spring_refresh_content);
        // The one-element array lets the lambda hand back the control it found, since a lambda can
        // only capture effectively final locals; await keeps polling until a loaded row shows a
        // control.
        final ViewAnimator[] control = new ViewAnimator[1];
        AccountTestSupport.await(() -> (control[0] = playControl(list)) != null);
        control[0].performClick();
        // 200 ms outlasts the 50 ms preparation delay registered above, so the player has time to
        // reach the playing state.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));

        assertTrue(service.player.isSourceUri(tone));
        assertTrue(service.player.isPlaying());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).size() > 0);
        // the row shows it playing, and a second tap pauses it
        assertTrue(playControl(list).getCurrentView().isSelected());
        playControl(list).performClick();
        assertFalse(service.player.isPlaying());
    }

    /** The play control of the first row that has one, the list laid out as on a phone. */
    private static ViewAnimator playControl(RecyclerView list) {
        // RecyclerView creates its child rows during layout, so without this pass getChildCount
        // stays 0; the 4000 height lets many rows be laid out at once.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View play = list.getChildAt(i).findViewById(R.id.play);
            if (play != null && play.getVisibility() == View.VISIBLE) return (ViewAnimator) play;
        }
        // Null means no row shows a visible control yet, which the caller's await treats as not
        // ready.
        return null;
    }
}
