/*
 * Consumer thread that takes PCM chunks from the shared queue, encodes each to MP3 bytes through
 * JNIMp3Encode as mono 16 kHz at bitrate 128, and appends them to the file at outputPath. After
 * requestStop it keeps going until the queue is empty, so chunks queued before the stop are still
 * written.
 */
package me.evtatia.app.util;

import android.os.Handler;

import com.example.mp3encodedemo.JNIMp3Encode;

import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class Mp3EncodeThread extends Thread {
    private volatile boolean stopRequested = false;
    
    private BlockingQueue<short[]> audioQueue;
    
    private JNIMp3Encode encoder = new JNIMp3Encode();
    
    private Handler handler;
    private String outputPath;
    
    public Mp3EncodeThread(Handler handler, BlockingQueue <short[]> audioQueue, String outputPath) {
        this.audioQueue = audioQueue;
        this.handler = handler;
        this.outputPath = outputPath;
    }

    public void requestStop() {
        this.stopRequested = true;
        
    }

    /**
     * These must match the recorder's format, which is also mono at 16000 Hz.
     */
    private int channels = 1;
    private int sampleRate = 16000;
    private int bitrate = 128;
    @Override
    public void run() {
        encoder.init(channels, sampleRate, bitrate);

        try {
            FileOutputStream fos = new FileOutputStream(outputPath);
            do {
                // The 100 ms timeout lets the loop recheck the stop flag when no audio arrives.
                short[] rawData = audioQueue.poll(100, TimeUnit.MILLISECONDS);
                if (rawData != null) {
                    byte[] data = encoder.encode(rawData, rawData.length);
                    fos.write(data);
                }
                // выходим, если была запрошена остановка потока и очередь пуста
            } while (!stopRequested || audioQueue.size() != 0);
            fos.close();
            
            encoder.destroy();
        } catch (Exception ex) { 
        }
    }

}
