/*
 * Records a voice clip on the record-audio screen with Robolectric's AudioRecord fed a generated
 * tone, then checks the intent handed to the work screen and the first bytes and size of the saved
 * file. Recording runs in real time, so the test sleeps while draining the main looper instead of
 * moving a fake clock on. The activity and the audio source are released after each test.
 */
package me.evtatia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calmetro.evtatia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAudioRecord;

import me.evtatia.app.AppUnderTest;

/** A voice clip recorded with the record button is saved as an MP3 and handed to the work screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RecordAudioActivityTest {

    /**
     * Kept in a field so tearDown can take the activity down even when the test fails partway.
     */
    private ActivityController<RecordAudioActivity> controller;

    @Before
    public void startApp() {
        AppUnderTest.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // ShadowAudioRecord holds the source statically, so clearing it keeps the tone out of
        // other tests.
        ShadowAudioRecord.clearSource();
    }

    private static void press(View button) {
        // Only a DOWN event is sent, straight to onTouchEvent; the test presses twice, the first
        // press starting the take and the second ending it.
        button.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static void idle(long realMillis) throws InterruptedException {
        // Waits on the wall clock because the recording thread and the source's sleeps run in real
        // time; the main looper is drained every 20 ms so work posted from that thread gets
        // handled.
        for (long end = System.currentTimeMillis() + realMillis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void recordsAVoiceClipAsMp3() throws Exception {
        // A voice at 220 Hz, 16 kHz 16-bit, delivered in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter carries over between reads, so the sine stays continuous from one
            // buffer to the next.
            private long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    // An amplitude of 8000 keeps the wave well inside the short range of −32768 to
                    // 32767.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 220 * n / 16000));
                }
                try {
                    // Sleeping size / 16000 seconds paces delivery like a real 16 kHz microphone:
                    // a 1600-sample read takes 100 ms.
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        controller = Robolectric.buildActivity(RecordAudioActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordAudioActivity.class)).setup();
        RecordAudioActivity activity = controller.get();
        View record = activity.findViewById(R.id.record_audio);

        press(record);
        idle(3800); // longer than the screen's shortest take (3.6 s)
        press(record);
        // The extra half second gives the stop time to complete before the clip is sent on.
        idle(500);

        activity.findViewById(R.id.actionbar_right_container).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedAddWorkInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getIntExtra("duration", 0) >= 3);
        File clip = new File(next.getStringExtra("filepath"));
        assertTrue(clip.getName().endsWith(".mp3"));
        byte[] head = new byte[2];
        try (InputStream in = new FileInputStream(clip)) {
            assertEquals(2, in.read(head));
        }
        // An MPEG audio frame opens with eleven set sync bits: all of the first byte and the top
        // three bits of the second.
        assertTrue("an MPEG audio frame", (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0);
        // More than 10000 bytes shows that encoded audio, not just a frame header, was written.
        assertTrue(clip.length() > 10000);
    }
}
