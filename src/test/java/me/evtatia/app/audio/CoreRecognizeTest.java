/*
 * Feeds synthetic sine tones to CoreRecognize.tune and checks the detected frequency for two
 * guitar-string pitches, and that a very quiet tone yields zero.
 */
package me.evtatia.app.audio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreRecognizeTest {

    private static short[] tone(double hz, double amplitude) {
        // 4096 samples at the 32000 Hz rate passed to tune are 128 ms of signal.
        short[] s = new short[4096];
        for (int i = 0; i < s.length; i++) {
            // amplitude is a fraction of full scale, so 0.5 gives peaks of about 16383.
            s[i] = (short) (amplitude * 32767 * Math.sin(2 * Math.PI * hz * i / 32000));
        }
        return s;
    }

    @Test
    public void findsThePitchOfGuitarStrings() {
        // The level gate is static state, so each test sets it itself rather than relying on test
        // order.
        CoreRecognize.setFilterDB(-66f);
        assertEquals(110f, CoreRecognize.tune(CoreRecognize.covertInt16ToFloat(tone(110, 0.5)), 4096, 32000).getFre(), 0.5f);
        assertEquals(329.6f, CoreRecognize.tune(CoreRecognize.covertInt16ToFloat(tone(329.6, 0.5)), 4096, 32000).getFre(), 1f);
    }

    @Test
    public void toneBelowTheLevelGateHasNoPitch() {
        CoreRecognize.setFilterDB(-66f);
        // About -73 dBFS RMS.
        assertEquals(0f, CoreRecognize.tune(CoreRecognize.covertInt16ToFloat(tone(110, 0.0003)), 4096, 32000).getFre(), 0f);
    }
}
