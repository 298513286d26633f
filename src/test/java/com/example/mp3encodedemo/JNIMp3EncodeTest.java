/*
 * Writes one second of a 440 Hz mono tone as raw 16-bit PCM to a temporary file and runs it
 * through JNIMp3Encode. It then walks the output frame by frame, checking each header and stepping
 * by the computed frame length. The frames must cover the file exactly and number at least 27.
 */
package com.example.mp3encodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JNIMp3EncodeTest {

    /**
     * Kilobits per second, indexed by the header's 4-bit MPEG-1 Layer III bitrate field.
     */
    private static final int[] KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 288, 320};

    @Test
    public void convertWritesAnMp3StreamOfTheTone() throws Exception {
        File pcm = File.createTempFile("tone", ".mpc");
        File mp3 = File.createTempFile("tone", ".mp3");
        // 32,000 samples at 32 kHz is one second, stored little-endian at amplitude 12000 out of
        // 32767.
        byte[] bytes = new byte[32000 * 2];
        for (int i = 0; i < 32000; i++) {
            short s = (short) (12000 * Math.sin(2 * Math.PI * 440 * i / 32000));
            bytes[2 * i] = (byte) s;
            bytes[2 * i + 1] = (byte) (s >> 8);
        }
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            out.write(bytes);
        }
        JNIMp3Encode encoder = new JNIMp3Encode();
        encoder.init(1, 32000, 128);
        encoder.convert(pcm.getPath(), mp3.getPath());
        encoder.destroy();

        // Walk the MPEG-1 Layer III frames from the first byte to the last.
        byte[] b = Files.readAllBytes(mp3.toPath());
        int pos = 0, frames = 0;
        while (pos + 4 <= b.length) {
            assertEquals(0xFF, b[pos] & 0xFF);
            // Masking the low bit of the second byte accepts the header with or without CRC
            // protection.
            assertEquals(0xFA, b[pos + 1] & 0xFE);
            assertEquals(2, (b[pos + 2] >> 2) & 3); // 32 kHz
            int kbps = KBPS[(b[pos + 2] >> 4) & 15];
            // Frame length is 144 times the bitrate over the sample rate, plus the padding bit: at
            // 128 kbps that is 144 × 128000 / 32000 = 576 bytes, or 577 when padded.
            pos += 144 * kbps * 1000 / 32000 + ((b[pos + 2] >> 1) & 1);
            frames++;
        }
        // The frames must end exactly at the file's end, with no trailing bytes.
        assertEquals(b.length, pos);
        assertTrue(frames >= 27); // one second is 27.8 frames of 1152 samples
    }
}
