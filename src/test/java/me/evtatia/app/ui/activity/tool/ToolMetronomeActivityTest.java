/*
 * Drives the metronome screen under Robolectric in three steps. It checks the default tempo and
 * time signature, raises the tempo with clicks, then presses play and counts beats in real time by
 * watching the points view's action position change. The main looper is idled by hand inside the
 * loop, because otherwise nothing posted to it runs while the test thread is busy polling.
 */
package me.evtatia.app.ui.activity.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;

import me.evtatia.app.ui.widget.MetronomePlayerView;
import me.evtatia.app.ui.widget.controller.MetronomePointsViewController;
import me.evtatia.app.util.AppSettings;

import me.evtatia.app.AppUnderTest;

/** The metronome screen clicks at the tempo that is set. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ToolMetronomeActivityTest {

    @Before
    public void startApp() {
        AppUnderTest.start();
    }

    @Test
    public void ticksAtTheSetTempo() throws Exception {
        ActivityController<ToolMetronomeActivity> controller =
                Robolectric.buildActivity(ToolMetronomeActivity.class).setup();
        ToolMetronomeActivity activity = controller.get();
        TextView tempo = (TextView) activity.findViewById(R.id.text_tempo);
        assertEquals("120", tempo.getText().toString());
        assertEquals("4/4", ((TextView) activity.findViewById(R.id.text_selector)).getText().toString());

        // The assertions below expect each click to add one beat per minute: the default 120 plus
        // 120 clicks gives 240, checked both on screen and in AppSettings.
        for (int i = 0; i < 120; i++) {
            activity.findViewById(R.id.tempo_add_btn).performClick();
        }
        assertEquals("240", tempo.getText().toString());
        // Reading AppSettings as well as the label shows that the new tempo is stored, not just
        // displayed.
        assertEquals(240, AppSettings.getMetronomeValue());

        MetronomePointsViewController points =
                (MetronomePointsViewController) activity.findViewById(R.id.points_container);
        ((MetronomePlayerView) activity.findViewById(R.id.metronome_player)).getBtnPlay().performClick();
        // 240 beats a minute: a beat every 250 ms; count the beats the dots show in 2 s.
        int beats = 0, last = points.getActionPosition();
        // The measuring window uses the wall clock, not Robolectric's paused clock, so the player
        // must really be running for beats to appear.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(5);
            // Idling delivers queued updates to the points view before its position is read.
            // Polling every 5 ms, far shorter than the 250 ms beat, means no position change is
            // missed between two reads.
            shadowOf(Looper.getMainLooper()).idle();
            if (points.getActionPosition() != last) {
                last = points.getActionPosition();
                beats++;
            }
        }
        controller.pause();
        // At 250 ms a beat, 2000 ms holds 2000 / 250 = 8 beats; the range 7 to 9 allows one beat
        // either way for where the first beat falls and for timing jitter.
        assertTrue("beats in 2 s: " + beats, beats >= 7 && beats <= 9);
    }
}
