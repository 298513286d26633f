/*
 * Runs a whole scoring pass under Robolectric: a four-beat score is written to a temporary JSON
 * file, and the shadowed microphone is fed a steady sine. A listener registered with
 * NativeInterfaceHelper collects init, score-update and play-end events, while the test sleeps and
 * idles the main looper between steps. The test ends by checking the event count and the final
 * ScoreResult.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.jalrabex.juce.JuceJNIHelper;

import me.evtatia.app.model.ScoreResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NativeInterfaceHelperTest {

    @Test
    public void engineEndsAShortScoreAndReportsAScore() throws Exception {
        File file = File.createTempFile("score", ".json");
        // Three beats hold note index 4 and one holds index 0; the asserts expect four updates and
        // three perfect, so only the index-4 notes are expected to match the tone.
        Files.write(file.toPath(), ("{\"tempo\":120,\"trackInforArr\":[{\"measureInforArr\":[{\"beatInforArr\":["
                + "{\"duration\":4,\"noteInforArr\":[{\"index\":4,\"fret\":0}]},{\"duration\":4,\"noteInforArr\":[{\"index\":4,\"fret\":0}]},"
                + "{\"duration\":4,\"noteInforArr\":[{\"index\":4,\"fret\":0}]},{\"duration\":4,\"noteInforArr\":[{\"index\":0,\"fret\":0}]}]}]}]}")
                .getBytes(StandardCharsets.UTF_8));
        // The microphone hears an A string (110 Hz) all along.
        final long[] sample = {0};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // sample[0] keeps counting across reads, so every buffer continues the wave
                // without a jump; dividing by 32000 makes one 110 Hz period about 290.9 samples.
                for (int i = 0; i < size; i++, sample[0]++) {
                    data[offset + i] = (short) (10000 * Math.sin(2 * Math.PI * 110 * sample[0] / 32000));
                }
                return size;
            }
        });
        final List<ScoreResult> updates = new ArrayList<>();
        // Slot [0] is set by onInitFinish and slot [1] by playEnd.
        final boolean[] events = new boolean[2];
        NativeInterfaceHelper.setInitFinish(new NativeInterfaceHelper.Cocos2dxInterface() {
            public void onInitFinish() { events[0] = true; }
            public void playEnd() { events[1] = true; }
            public void updateGameScore(ScoreResult r) { updates.add(r); }
        });
        JniTestHelper.setPackageName("com.calmetro.evtatia");
        ShadowLooper.idleMainLooper();
        assertTrue(events[0]);

        NativeInterfaceHelper.setPath(file.getPath());
        JuceJNIHelper.startRecord();
        // Three rounds of 40 ms real sleep, each followed by running the main-looper tasks due
        // within 100 ms of looper time, before play starts.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        NativeInterfaceHelper.doPlay();
        // Ends once playEnd has been seen or after 40 rounds, that is, after at least 1.6 s of
        // sleep.
        for (int i = 0; i < 40 && !events[1]; i++) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        JuceJNIHelper.stopRecord();

        assertTrue(events[1]);
        assertEquals(4, updates.size());
        ScoreResult score = NativeInterfaceHelper.getGameScore();
        assertEquals(4, score.total);
        assertEquals(3, score.perfect);
        assertTrue(score.score > 0);
    }
}
