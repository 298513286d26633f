/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on its own thread until requestStop is
 * called. Each non-silent buffer goes onto the shared queue as a fresh short array for a consumer
 * thread. Status reaches the handler as message codes: 1 once recording starts and again on the
 * first non-silent buffer, 777 with a volume level per such buffer, 2 when the loop ends, 5 if the
 * recorder fails to initialize, 6 on any exception and 8 after release.
 */
package me.evtatia.app.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;

public class AudioRecordThread extends Thread {
    // 录音参数
    private static int sampleRate = 16000;
    private static int channelConfig  = AudioFormat.CHANNEL_IN_MONO;
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Computed once at class load and used both as the recorder's buffer size in bytes and as the
     * length in shorts of the read buffer.
     */
    private static int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    
    private Handler handler;
    private BlockingQueue <short[]> audioQueue;
    
	/**
	 * Volatile so that a flag set by requestStop on another thread is seen by the read loop.
	 */
	private volatile boolean stopRequested = false;
	
	public AudioRecordThread(Handler handler, BlockingQueue <short[]> audioQueue){
	    this.handler = handler;
	    this.audioQueue = audioQueue;
	}
	
    public void requestStop() {
        this.stopRequested = true;
    }
    
    @Override
    public void run() {
        AudioRecord audioRecord = null;
        try {
            short[] audioData = new short[bufferSize];
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, bufferSize);
            
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.startRecording();
                handler.obtainMessage(1).sendToTarget();
                boolean firstTime = true;
                while (!stopRequested){
                    // A negative error code leaves the loop below empty, so sum stays zero and the
                    // buffer is skipped.
                    int readSize = audioRecord.read(audioData, 0, audioData.length);
                    double sum=0;
                    for (int i = 0; i < readSize; i+=4) {
                        sum += audioData[i]*audioData[i];
                    }
                    // Only every fourth sample is summed, and a buffer whose sampled values are
                    // all zero is neither reported nor queued.
                    if (sum!=0) {
                        // 更新音量
                        Message message = handler.obtainMessage();
                        message.what = 777;
                        message.obj = (int) Math.sqrt(sum / readSize);
                        handler.sendMessage(message);
                        
                        if (firstTime) {
                            handler.obtainMessage(1).sendToTarget();
                            firstTime = false;
                        }
                        
                        // Copies only the samples actually read, because audioData is reused on
                        // the next pass.
                        short[] pcmRealData = new short[readSize];
                        System.arraycopy(audioData, 0, pcmRealData, 0, readSize);
                        audioQueue.add(pcmRealData);
                    }
                }
                handler.sendEmptyMessage(2);
                audioRecord.stop();
            }
            else {
                handler.sendEmptyMessage(5);
            }
        } catch(Exception ex){
            handler.sendEmptyMessage(6);
        } finally {
            try {
                audioRecord.release();
                handler.sendEmptyMessage(8);
            } catch (Exception ex) {
            }
        }
    }
}
