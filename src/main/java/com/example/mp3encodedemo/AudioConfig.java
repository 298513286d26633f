/*
 * Holds one shared constant: the minimum AudioRecord buffer size for 16 kHz mono 16-bit PCM.
 */
package com.example.mp3encodedemo;

import android.media.AudioFormat;
import android.media.AudioRecord;

public class AudioConfig {
    
    public static final int minBufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT);
}
