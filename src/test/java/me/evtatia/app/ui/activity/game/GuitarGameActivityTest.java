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
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void gameEndsWithTheResultScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    data[offset + i] = (short) (10000 * Math.sin(2 * Math.PI * 110 * n / 32000));
                }
                return size;
            }
        });
        AppSettings.markCompleted(GuitarGameActivity.class.getName());
        AccountTestSupport.signIn("13800000002", "student1");
        GuitarProInfor song = new GuitarProInfor();
        song.setMid("s1");
        song.setName("Song");
        song.setIndex(-1);
        song.setProUrl(server.base() + "/files/score_s1.json");
        GuitarGameActivity activity = Robolectric.buildActivity(GuitarGameActivity.class,
                new Intent().putExtra("key_guitar_pro_infor", song)).setup().get();
        for (int i = 0; i < 500 && !activity.findViewById(com.calmetro.evtatia.R.id.player_container).isShown(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(com.calmetro.evtatia.R.id.counting).performClick();
        Intent next = null;
        long end = System.currentTimeMillis() + 60000;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            next = shadowOf(activity).getNextStartedActivity();
            if (next != null && !DialogPlayResultActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = null;
            }
        }
        assertNotNull(next);
        assertNotNull("the server's reply", next.getSerializableExtra("play_result"));
        assertNotNull(((ScoreResult) next.getSerializableExtra("score_result")).level);
    }

    @Test
    public void aScoreThatFailsToDownloadClosesTheGame() throws Exception {
        GuitarProInfor song = new GuitarProInfor();
        song.setMid("s1");
        song.setProUrl(server.base() + "/files/no_such_score.json");
        GuitarGameActivity activity = Robolectric.buildActivity(GuitarGameActivity.class,
                new Intent().putExtra("key_guitar_pro_infor", song)).setup().get();
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals("文件下载失败，请稍后重试", AccountTestSupport.awaitToast());
    }
}
