/*
 * Tests the mic latency check on a faked microphone that stays silent for a set time and then
 * plays a 110 Hz tone. The delay that the screen measures is written to preferences, and the game
 * screens later read it from there. idleUntil advances the main looper in small steps, because the
 * screen reads the recorder in time with the looper clock. tearDown destroys any controller a test
 * left and clears the recorder source, so the next test starts without a microphone.
 */
package me.evtatia.app.ui.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAudioRecord;

import me.evtatia.app.ServerUnderTest;
import me.evtatia.app.model.GuitarProInfor;
import me.evtatia.app.ui.activity.DetailsActivity;
import me.evtatia.app.util.PreferenceHelper;

/** The first game of a song goes through the mic latency check, which stores what the game reads. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MicLatencyActivityTest {

    @Rule
    public final ServerUnderTest server = new ServerUnderTest();
    /**
     * Kept as a field so tearDown can shut down the activity, and with it its recording, even when
     * an assertion fails first.
     */
    private ActivityController<MicLatencyActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // Stopping the screen first matters; otherwise a recorder started by the activity
            // could keep pulling samples into the next test.
            controller.pause().stop().destroy();
        }
        ShadowAudioRecord.clearSource();
    }

    /** The microphone hears silence for the given time, then the played A string (110 Hz). */
    static void microphoneHearsAAfter(final int silenceMs) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across calls, so silence and tone continue over the buffer boundaries
            // the recorder asks for.
            private long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    // The source produces 32 samples per millisecond, the same rate (32000 Hz)
                    // used in the sine below. With silenceMs 200 the first 6400 samples are zero,
                    // and from sample 6400 on it plays 10000·sin(2π·110·n/32000).
                    data[offset + i] = n < silenceMs * 32L ? 0
                            : (short) (10000 * Math.sin(2 * Math.PI * 110 * n / 32000));
                }
                // Always reports the whole request as filled, so the reader never sees a short or
                // failed read.
                return size;
            }
        });
    }

    /** Runs the main looper and its clock (which paces the recorder stand-in) until done. */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds are run, each 20 ms of real time plus 64 ms of looper time: about 8 s
        // real and 25.6 s simulated. If done never turns true this returns without failing, and
        // the caller's own assertion then reports it.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            // The real sleep lets background reader threads run between the bursts of looper time.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(64));
        }
    }

    /** DetailsActivity builds its views in code: name, singer, then the play button. */
    private static View playButton(DetailsActivity details) {
        ViewGroup content = (ViewGroup) details.findViewById(android.R.id.content);
        // Relies on that fixed child order: index 2 of the first child of the content view; adding
        // a view ahead of it would pick the wrong button.
        return ((ViewGroup) content.getChildAt(0)).getChildAt(2);
    }

    @Test
    public void measuresTheDelayAndStoresItForTheGame() throws Exception {
        microphoneHearsAAfter(200);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                DetailsActivity.createIntent(RuntimeEnvironment.getApplication(), "s1", false)).setup().get();
        // The play button stays disabled until the song details have loaded from the server.
        idleUntil(() -> playButton(details).isEnabled());
        playButton(details).performClick();
        Intent check = shadowOf(details).getNextStartedActivity();
        assertEquals(MicLatencyActivity.class.getName(), check.getComponent().getClassName());

        controller = Robolectric.buildActivity(MicLatencyActivity.class, check).setup();
        MicLatencyActivity activity = controller.get();
        TextView state = (TextView) activity.findViewById(R.id.tvState);
        idleUntil(() -> "检测成功".contentEquals(state.getText()));
        assertEquals("检测成功", state.getText().toString());

        PreferenceHelper stored = new PreferenceHelper(activity);
        assertTrue(stored.getBoolean("is_audio_latency_exist"));
        int latency = stored.getInt("audio_latency_value");
        // The tone starts 200 ms in, so the measured delay should fall in the range (100, 200] ms;
        // a value above 200 ms would mean the check measured something other than the tone's
        // start.
        assertTrue("latency " + latency, latency > 100 && latency <= 200);

        activity.findViewById(R.id.btnSkip).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameNoviceGuideActivity.class.getName(), next.getComponent().getClassName());
        // The song id s1 given to DetailsActivity must pass through the latency screen unchanged
        // to the next screen.
        assertEquals("s1", ((GuitarProInfor) next.getSerializableExtra("key_guitar_pro_infor")).getMid());
    }

    @Test
    public void withoutMicrophonePermissionTheCheckFailsUntilAllowed() throws Exception {
        microphoneHearsAAfter(200);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(MicLatencyActivity.class,
                new Intent().putExtra("key_guitar_pro_infor", new GuitarProInfor())).setup();
        MicLatencyActivity activity = controller.get();
        // Without the permission the check fails straight away, so a fixed three seconds of looper
        // time is enough; no polling is needed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("检测失败", ((TextView) activity.findViewById(R.id.tvState)).getText().toString());
        assertFalse(new PreferenceHelper(activity).getBoolean("is_audio_latency_exist"));

        // Allowed in the system settings, then tested again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Granting the permission alone changes nothing; the check only runs again when the start
        // button is clicked.
        activity.findViewById(R.id.btnStartRecord).performClick();
        TextView state = (TextView) activity.findViewById(R.id.tvState);
        idleUntil(() -> "检测成功".contentEquals(state.getText()));
        assertTrue(new PreferenceHelper(activity).getBoolean("is_audio_latency_exist"));
    }

    @Test
    public void leavingWithBackStopsTheMicrophone() throws Exception {
        final java.util.concurrent.atomic.AtomicLong reads = new java.util.concurrent.atomic.AtomicLong();
        // This source counts calls and returns empty buffers, so it tests only whether reading
        // stops, not the measurement.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                reads.incrementAndGet();
                return size;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<MicLatencyActivity> check = Robolectric.buildActivity(MicLatencyActivity.class,
                new Intent().putExtra("key_guitar_pro_infor", new GuitarProInfor())).setup();
        // Waits until recording has really started, or the test would pass without ever reading.
        idleUntil(() -> reads.get() > 0);
        check.get().onBackPressed();
        check.pause().stop().destroy();
        long left = reads.get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(64));
        }
        // One more read is allowed for the buffer that may still be in progress when the screen is
        // destroyed; a loop that kept reading would add about one read per round here.
        assertTrue("packages read after leaving: " + (reads.get() - left), reads.get() <= left + 1);
    }
}
