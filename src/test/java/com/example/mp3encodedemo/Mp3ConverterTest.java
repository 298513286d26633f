/*
 * Writes half a second of a 110 Hz sine as raw 16-bit samples to a temp file, hands it to the
 * converter and checks the MP3 it reports. A second test covers the error path for a missing
 * input. Both tests follow the same flow: converter() registers a listener that writes the outcome
 * into result[0], convert starts the work, and awaitResult pumps the main looper until that slot
 * is filled. JUnit makes a new instance for each test, so result[0] starts null every time.
 */
package com.example.mp3encodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Saving a game take: the recorded 16-bit mono 32 kHz PCM becomes an MP3 in soundCache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Mp3ConverterTest {

    /**
     * One-slot box the anonymous listener can write into; it holds the MP3 path on success or the
     * literal "error" on failure, and stays null while nothing has arrived.
     */
    private final String[] result = new String[1];

    private Mp3Converter converter() {
        Context context = RuntimeEnvironment.getApplication();
        // The listener is set on the instance returned by getInstance() on every call, so the
        // latest test's listener replaces any earlier one.
        Mp3Converter converter = Mp3Converter.getInstance().withContext(context);
        converter.setListener(new Mp3Converter.EncodeListener() {
            @Override
            public void onFinished(String mp3Path) {
                result[0] = mp3Path;
            }

            @Override
            public void onError() {
                result[0] = "error";
            }
        });
        return converter;
    }

    private void awaitResult() throws InterruptedException {
        // Polls up to 200 times with 50 ms sleeps, about 10 s in all; idling the main looper after
        // each sleep runs callbacks posted to it. If neither callback comes, result[0] stays null
        // and the test's assertions fail.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void takeIsSavedAsMp3InSoundCache() throws Exception {
        File pcm = File.createTempFile("tempPcm", ".mpc");
        // 32000 bytes are 16000 two-byte samples, which is 0.5 s at 32 kHz; an amplitude of 8000
        // stays well inside the short range.
        byte[] bytes = new byte[32000];
        for (int i = 0; i < bytes.length / 2; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 110 * i / 32000));
            // Low byte first, then high byte (little-endian): s = 8000 = 0x1F40 is stored as 0x40,
            // 0x1F.
            bytes[2 * i] = (byte) s;
            bytes[2 * i + 1] = (byte) (s >> 8);
        }
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            out.write(bytes);
        }
        converter().convert(pcm.getPath(), "1234");
        awaitResult();

        // The expected name is the second convert argument plus .mp3 inside a soundCache folder;
        // the assertion message shows the actual path when it differs.
        assertTrue(result[0], result[0].endsWith("soundCache" + File.separator + "1234.mp3"));
        byte[] mp3 = Files.readAllBytes(new File(result[0]).toPath());
        assertTrue(mp3.length > 0);
        // An MPEG audio frame starts with eleven set sync bits, which are a 0xFF byte followed by
        // the top three bits of the next byte.
        assertEquals(0xFF, mp3[0] & 0xFF);
        assertEquals(0xE0, mp3[1] & 0xE0);
    }

    @Test
    public void missingTakeReportsAnError() throws Exception {
        // This path cannot exist, so the converter must answer through onError, which the listener
        // records as "error".
        converter().convert(new File("/nonexistent/tempPcm.mpc").getPath(), "1235");
        awaitResult();
        assertEquals("error", result[0]);
    }
}
