/*
 * Runs GuitarGameActivity end to end against a ServerUnderTest created fresh for each test.
 * signedInPlayerOfS1 sets up the microphone, the permission, the guide flag and the sign-in, and
 * returns a song pointing at the served score. playToTheResult waits for the player, starts the
 * count-in and advances the main looper until the result screen is started. Other tests cover
 * skipping the latency check, the PCM writer keeping queued packets when stopped, and a failed
 * score download closing the game. The microphone's audio source is cleared after every test.
 */
package me.evtatia.app.ui.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAudioRecord;

import com.jalrabex.juce.JuceJNIHelper;

import java.io.File;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.ServerUnderTest;
import me.evtatia.app.model.GuitarProInfor;
import me.evtatia.app.model.ScoreResult;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.util.AppSettings;

/** A signed-in game run on a served score ends with its result graded, posted and the result screen opened. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GuitarGameActivityTest {

    @Rule
    public final ServerUnderTest server = new ServerUnderTest();

    @After
    public void tearDown() {
        // Clears the audio source installed through microphoneHearsAAfter, so the next test starts
        // without it.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void gameEndsWithTheResultScreen() throws Exception {
        Intent next = playToTheResult(Robolectric.buildActivity(GuitarGameActivity.class,
                new Intent().putExtra("key_guitar_pro_infor", signedInPlayerOfS1())).setup().get());
        // play_result holds the server's reply to the posted result.
        assertNotNull("the server's reply", next.getSerializableExtra("play_result"));
        assertNotNull(((ScoreResult) next.getSerializableExtra("score_result")).level);
    }

    @Test
    public void afterTheLatencyCheckIsSkippedTheGameStillRecordsAndJudges() throws Exception {
        GuitarProInfor song = signedInPlayerOfS1();
        // Writes false under this key and commits synchronously, so the value is in place before
        // the check screen starts.
        EvtaTiaApplication.getInstance().getPreferences().edit()
                .putBoolean("me_evtatia_app_ui_dialog_GameAlertDialog", false).commit();
        MicLatencyActivity check = Robolectric.buildActivity(MicLatencyActivity.class,
                new Intent().putExtra("key_guitar_pro_infor", song)).setup().get();
        // Skipping sends the check on to the game; the intent it starts, carrying the song, opens
        // the game below.
        check.findViewById(com.calmetro.evtatia.R.id.btnSkip).performClick();
        // Left for a moment before playing: the game pauses and stops recording.
        Intent next = playToTheResult(Robolectric.buildActivity(GuitarGameActivity.class,
                shadowOf(check).getNextStartedActivity()).setup().pause().resume().get());
        // The open A of the Am beats, 6 s in, is heard well after the check's 30th packet.
        assertTrue(((ScoreResult) next.getSerializableExtra("score_result")).perfect > 0);
    }

    /** The take is stopped while its last packages still wait for the writer thread. */
    @Test
    public void stoppingTheTakeKeepsThePackagesStillQueuedForTheFile() throws Exception {
        // The writer thread's output file; its length measures what was written.
        File take = new File(JuceJNIHelper.getSoundPcmFilePath(RuntimeEnvironment.getApplication()));
        JuceJNIHelper.creatWriteFile();
        JuceJNIHelper.startWriteFileThread();
        // Gives the writer thread time to start before any packets arrive.
        Thread.sleep(200);
        // Each packet is 16 × 2048 = 32768 floats, all set to 0.5.
        float[] sound = new float[16 * 2048];
        java.util.Arrays.fill(sound, 0.5f);
        for (int i = 0; i < 50; i++) {
            // Sends 50 packets, with the second argument stepping by 1024 each time.
            JuceJNIHelper.reciveRecordData(sound, i * 1024);
        }
        // Stops right after the last packet, while some are likely still queued, which is the case
        // under test.
        JuceJNIHelper.stopWriteFile();
        // The expected size is 50 × 32768 samples × 2 bytes = 3,276,800 bytes; this polls up to
        // 100 × 20 ms, about 2 s.
        for (int i = 0; i < 100 && take.length() < 50 * 16 * 2048 * 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(50 * 16 * 2048 * 2, take.length());
    }

    /** The microphone plays the open A; the player is signed in and has seen the game's guide. */
    private GuitarProInfor signedInPlayerOfS1() throws Exception {
        // Grants recording permission on the shadow application so the game's permission check
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MicLatencyActivityTest.microphoneHearsAAfter(0);
        AppSettings.markCompleted(GuitarGameActivity.class.getName());
        AccountTestSupport.signIn("13800000002", "student1");
        GuitarProInfor song = new GuitarProInfor();
        song.setMid("s1");
        song.setName("Song");
        song.setIndex(-1);
        // The score is fetched from this test's server, so proUrl is built on server.base().
        song.setProUrl(server.base() + "/files/score_s1.json");
        return song;
    }

    /** Starts the game once its player shows and runs it until the result screen opens. */
    private static Intent playToTheResult(GuitarGameActivity activity) throws Exception {
        // Waits up to 500 rounds of 20 ms plus idle time for the player view to be shown once the
        // score has loaded.
        for (int i = 0; i < 500 && !activity.findViewById(com.calmetro.evtatia.R.id.player_container).isShown(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Clicking counting starts the run.
        activity.findViewById(com.calmetro.evtatia.R.id.counting).performClick();
        Intent next = null;
        // The deadline is 60 s of wall time because the run plays in real time, while the looper
        // clock moves 100 ms per round.
        long end = System.currentTimeMillis() + 60000;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            next = shadowOf(activity).getNextStartedActivity();
            // Other started screens are discarded; only DialogPlayResultActivity ends the loop.
            if (next != null && !DialogPlayResultActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = null;
            }
        }
        // Fails here if no result screen appeared within 60 s.
        assertNotNull(next);
        return next;
    }

    @Test
    public void aScoreThatFailsToDownloadClosesTheGame() throws Exception {
        GuitarProInfor song = new GuitarProInfor();
        song.setMid("s1");
        // A file name the server does not serve, so the download fails.
        song.setProUrl(server.base() + "/files/no_such_score.json");
        GuitarGameActivity activity = Robolectric.buildActivity(GuitarGameActivity.class,
                new Intent().putExtra("key_guitar_pro_infor", song)).setup().get();
        // Up to 250 rounds of 20 ms, about 5 s, for the activity to finish itself.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        // The exact text of the toast shown for the failed download is compared.
        assertEquals("文件下载失败，请稍后重试", AccountTestSupport.awaitToast());
    }
}
