/*
 * Checks DialogPlayResultActivity, which shows a run's grade and turns the PCM take into an MP3.
 * Each test writes silent PCM to the path AudioRecorder gives for the temporary take and clicks
 * save. It then polls, sleeping so the background encoding can proceed and idling the main looper
 * so the results posted back to it run. The first test also checks the score text, the level image
 * and the bar heights built from the ScoreResult extra. The second shows that a run with no score
 * extra is still saved and goes on to the publish prompt.
 */
package me.evtatia.app.ui.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.example.mp3encodedemo.AudioRecorder;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import me.evtatia.app.model.GuitarProInfor;
import me.evtatia.app.model.ScoreResult;

import me.evtatia.app.AppUnderTest;

/** The result of a game: grade, bars, and the take saved as an MP3. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DialogPlayResultActivityTest {

    @Before
    public void startApp() {
        // Every test needs the app started before the activity is built.
        AppUnderTest.start();
    }

    @Test
    public void showsTheGradeAndSavesTheTakeAsMp3() throws Exception {
        ScoreResult score = new ScoreResult();
        // Level B+ is expected to show the level_bb drawable checked below.
        score.level = "B+";
        score.score = 83;
        // A larger perfect share (0.6) than error share (0.1) should give the taller bar, which is
        // asserted below.
        score.perfectPercent = 0.6f;
        score.errorPercent = 0.1f;
        GuitarProInfor song = new GuitarProInfor();
        song.setName("Song");
        Intent intent = new Intent().putExtra("score_result", score).putExtra("key_guitar_pro_infor", song);
        DialogPlayResultActivity activity =
                Robolectric.buildActivity(DialogPlayResultActivity.class, intent).setup().get();

        assertEquals("83", ((TextView) activity.findViewById(R.id.txt_score_value)).getText().toString());
        ImageView level = (ImageView) activity.findViewById(R.id.img_score_level);
        // getCreatedFromResId tells which resource the drawable was loaded from.
        assertEquals(R.drawable.level_bb, shadowOf(level.getDrawable()).getCreatedFromResId());
        assertTrue(activity.findViewById(R.id.img_perfect).getLayoutParams().height
                > activity.findViewById(R.id.img_error).getLayoutParams().height);

        // The take recorded during the game: 16-bit mono 32 kHz PCM.
        File take = new File(AudioRecorder.getTempPcmPath(activity));
        try (FileOutputStream out = new FileOutputStream(take)) {
            // 32000 zero bytes are 16000 16-bit samples, half a second of silence at 32 kHz mono.
            out.write(new byte[32000]);
        }
        activity.findViewById(R.id.btn_save).performClick();
        File[] mp3s = null;
        // Up to 200 rounds of 20 ms, about 4 s, ending early once an MP3 exists and close is
        // enabled again.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(20);
            // Idling runs what the encoder posted back to the main thread, such as re-enabling
            // close.
            shadowOf(Looper.getMainLooper()).idle();
            mp3s = take.getParentFile().listFiles((dir, name) -> name.endsWith(".mp3"));
            if (mp3s.length > 0 && activity.findViewById(R.id.btn_close).isEnabled()) {
                break;
            }
        }
        // Only .mp3 files in the take's directory are counted, and exactly one must be there.
        assertEquals(1, mp3s.length);
        assertTrue(mp3s[0].length() > 0);
        assertFalse("the temp PCM is deleted once saved", take.exists());
        assertTrue(activity.findViewById(R.id.btn_close).isEnabled());
    }

    @Test
    public void aRunWithoutAScoreIsSavedToo() throws Exception {
        GuitarProInfor song = new GuitarProInfor();
        song.setName("Song");
        // No score_result extra is passed, so the screen must cope with a missing score.
        DialogPlayResultActivity activity = Robolectric.buildActivity(DialogPlayResultActivity.class,
                new Intent().putExtra("key_guitar_pro_infor", song)).setup().get();
        File take = new File(AudioRecorder.getTempPcmPath(activity));
        try (FileOutputStream out = new FileOutputStream(take)) {
            out.write(new byte[32000]);
        }
        activity.findViewById(R.id.btn_save).performClick();
        // Stops once close is enabled, the sign that saving finished, or after about 4 s.
        for (int i = 0; i < 200 && !activity.findViewById(R.id.btn_close).isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Saved: the publish prompt follows.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
