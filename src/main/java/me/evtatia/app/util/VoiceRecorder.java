/*
 * Couples a recording thread and an MP3 encoding thread through one shared queue. start clears the
 * queue and launches both threads, and stop asks both to finish, with the encoder first draining
 * what remains. Only the volume message is handled, and its value is kept for getVolume.
 */
package me.evtatia.app.util;

import android.os.Handler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class VoiceRecorder {
    
    private AudioRecordThread recorder;
    private Mp3EncodeThread encoder;
    
    private BlockingQueue <short[]> audioQueue = new LinkedBlockingQueue<short[]>();

    private int volume = 0;
    private String outputPath;
    /**
     * Bound to the looper of the thread that constructs VoiceRecorder, so the object must be built
     * on a thread that has one.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            
            case 777:
                if (msg.obj != null)
                    volume = (Integer) msg.obj;
                break;
            }
        };
    };
    
    public VoiceRecorder(String outputPath)
    {
        this.outputPath = outputPath;
    }
    
    public int getVolume() {
        return volume;
    }
    
    public void start() {
        audioQueue.clear();
        
        recorder = new AudioRecordThread(handler, audioQueue);
        recorder.start();
        
        encoder = new Mp3EncodeThread(handler, audioQueue, outputPath);
        encoder.start();
    }
    
    public void stop() {
        recorder.requestStop();
        encoder.requestStop();
    }
    
}
