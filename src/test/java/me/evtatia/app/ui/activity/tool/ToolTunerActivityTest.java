/*
 * Feeds a computed sine tone into Robolectric's shadow AudioRecord and checks three things: the
 * tuner screen selects the matching guitar string, keeps listening across a pause and resume, and
 * shows a reminder dialog when the input stays silent. Each test installs the source with
 * microphonePlays before building the activity, so the recorder reads that tone from its first
 * read. tearDown pauses, stops and destroys the activity and clears the source, so no test
 * inherits a running screen or an old tone. The tests poll by sleeping and idling the main looper
 * until the view shows the result or a retry count runs out.
 */
package me.evtatia.app.ui.activity.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calmetro.evtatia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import me.evtatia.app.audio.ToneRecognizer;
import me.evtatia.app.ui.widget.TunerGuitarView;
import me.evtatia.app.ui.widget.TunerShowBoardView;

import me.evtatia.app.AppUnderTest;

/** The tuner listens to the microphone and follows the string being played. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ToolTunerActivityTest {

    @Before
    public void startApp() {
        AppUnderTest.start();
    }

    /**
     * Held in a field so tearDown can shut down whichever activity the test built.
     */
    private ActivityController<ToolTunerActivity> controller;

    /** The microphone hears a steady tone of the given frequency (32 kHz, 16-bit). */
    private static void microphonePlays(final double hz) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter survives across reads, so each new buffer continues the same wave
            // without a phase jump.
            private long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    // Sample n sits at time n / 32000 s, and the amplitude 10000 stays inside the
                    // short range of -32768 to 32767; with hz 0 every sample is 0, giving pure
                    // silence.
                    data[offset + i] = (short) (10000 * Math.sin(2 * Math.PI * hz * n / 32000));
                }
                try {
                    // Sleeping for the buffer's own duration paces reads at real time; for
                    // example, 1600 samples sleep 1600 * 1000 / 32000 = 50 ms, so the tuner's
                    // time-based checks, such as the silence limit, see true elapsed time.
                    Thread.sleep(size * 1000L / 32000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Always reports the whole request as filled.
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        // Stays null if a test fails before building the activity, and the check keeps tearDown
        // from throwing in that case.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Clearing the source after each test makes each test's own microphonePlays call the only
        // tone in effect.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void needleFollowsA110HzToneToTheAString() throws Exception {
        microphonePlays(110);
        controller = Robolectric.buildActivity(ToolTunerActivity.class,
                new Intent().putExtra("orientation", true)).setup();
        ToolTunerActivity activity = controller.get();
        TunerShowBoardView board = (TunerShowBoardView) activity.findViewById(R.id.show_board);
        TunerGuitarView guitar = (TunerGuitarView) activity.findViewById(R.id.tuner_guitar);

        // Polls for at most 100 * 50 ms = 5 s, stopping early once index 4 is selected; the
        // assertions that follow tie index 4 to the A string.
        for (int i = 0; i < 100 && guitar.getSelectedStringIndex() != 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, guitar.getSelectedStringIndex());
        assertEquals(ToneRecognizer.GuitarString.A, board.getTunerChannel());
        // Allows a 2 Hz error either way around the 110 Hz tone.
        assertEquals(110f, board.getChannelValue(), 2f);
    }

    @Test
    public void stillListensAfterAPauseAndResume() throws Exception {
        microphonePlays(110);
        controller = Robolectric.buildActivity(ToolTunerActivity.class,
                new Intent().putExtra("orientation", true)).setup().pause().resume();
        TunerGuitarView guitar = (TunerGuitarView) controller.get().findViewById(R.id.tuner_guitar);

        for (int i = 0; i < 100 && guitar.getSelectedStringIndex() != 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, guitar.getSelectedStringIndex());
    }

    /** More than eight seconds of silence: the tuner says it hears no microphone. */
    @Test
    public void aSilentMicrophoneBringsUpTheNoVoiceDialog() throws Exception {
        microphonePlays(0);
        controller = Robolectric.buildActivity(ToolTunerActivity.class,
                new Intent().putExtra("orientation", true)).setup();

        // Polls up to 300 * 50 ms = 15 s, well beyond the eight seconds of silence the dialog
        // needs, and stops as soon as any dialog appears.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof me.evtatia.app.ui.dialog.RemindDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
