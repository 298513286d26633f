/*
 * Static bridge between Java and native game and playback code. Native methods drive playback,
 * repeat ranges, MIDI and scoring. The public static methods forward to AudioDataHelper, to native
 * SetAudioData, or to the single Cocos2dxInterface listener set by setInitFinish. A recording loop
 * cuts input samples into 2048-sample packages, stamps each with an estimated start time and adds
 * them to AudioDataHelper, which later answers time lookups.
 */
package org.cocos2dx.cpp;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.util.Log;

import com.jalrabex.juce.JuceJNIHelper;

import me.evtatia.app.model.ScoreResult;
import me.evtatia.app.util.LogUtil;

public class NativeInterfaceHelper {

    /**
     * 回调方法
     */
    public interface Cocos2dxInterface {

        void onInitFinish();

        void playEnd();

        void updateGameScore(ScoreResult scoreResult);
    }

    private static Handler mHandler = null;

    public static void init(Handler handler) {
        mHandler = handler;
    }

    private static Cocos2dxInterface c2dxfinish;

    private static AudioRecord audioRecord;

    private static int channelConfig = AudioFormat.CHANNEL_IN_DEFAULT;

    private static int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    private static int minBufferSize;

    private static boolean isRecording = false;

    private static final int dataPackageSize = 2048;

    private static final int frequence = 32000;

    /**
     * Milliseconds covered by one package: 2048 / (32000 / 1000) = 2048 / 32 = 64 ms.
     */
    private static final int timeStep = dataPackageSize / (frequence / 1000);

    private static Thread recordThread;

    private static AudioDataHelper adh = AudioDataHelper.getInstance();

    private static Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            // addSize counts samples already in data, the package being filled across reads.
            int addSize = 0;
            float[] data = new float[dataPackageSize];
            while (isRecording) {
                short[] buffer = new short[minBufferSize];
                // Taken before the blocking read and used as the reference time for what that read
                // returns.
                long readTime = System.currentTimeMillis();
                int len = audioRecord.read(buffer, 0, buffer.length);
                if (len >= 0) {
                    // Too few samples to finish the package, so they are appended and the loop
                    // reads again.
                    if (len + addSize < dataPackageSize) {
                        System.arraycopy(buffer, 0, data, addSize, len);
                        addSize += len;
                    } else {
                        System.arraycopy(buffer, 0, data, addSize, dataPackageSize - addSize);
                        // Backdates the package by the share buffered from earlier reads. For
                        // example, addSize 1024 gives readTime - 1024/2048 * 64 = readTime - 32
                        // ms.
                        long time = (long) (readTime
                                - (double) addSize / (double) dataPackageSize * timeStep);
                        // addindex is where the unused part of this read begins, and addSize2 is
                        // how many samples follow it.
                        int addindex = dataPackageSize - addSize;
                        int addSize2 = len - addindex;
                        AudioData ad = new AudioData();
                        ad.setTime(time);
                        ad.setData(data);
                        adh.addData(ad);
                        // Whole packages in the remainder are stamped 64 ms apart after the first.
                        // For example, len 5000 with addSize 0 adds the first package, then one at
                        // time + 64, leaving 904 samples.
                        int indexSize = addSize2 / dataPackageSize;
                        addSize = addSize2 % dataPackageSize;
                        for (int index = 0; index < indexSize; index++) {
                            data = new float[dataPackageSize];
                            System.arraycopy(buffer, addindex + index * dataPackageSize, data, 0,
                                    dataPackageSize);
                            ad = new AudioData();
                            ad.setTime(time + (index + 1) * timeStep);
                            ad.setData(data);
                            adh.addData(ad);
                        }
                        // Leftover samples start a new package that later reads complete.
                        if (addSize != 0) {
                            data = new float[dataPackageSize];
                            System.arraycopy(buffer, addindex + indexSize * dataPackageSize,
                                    data, 0, addSize);
                        }
                    }
                } else {
                    Log.e("GetAudio", "read len = " + len);
                }
            }
            // Runs once isRecording turns false, so the recorder is stopped on the recording
            // thread.
            if (audioRecord != null) {
                audioRecord.stop();
            }
        }
    };


    public static void OpenAudioRecord() {
    }

    /**
     * Clearing the flag ends the loop only after its current read returns.
     */
    public static void StopAudioRecord() {
        JuceJNIHelper.stopRecord();
        isRecording = false;
    }

    public static void GetAudioRecordData() {
        int dataAudioRecordSize = 4096;

        short[] buffer = new short[dataAudioRecordSize];
        int len = 0;
        // Keeps reading until all 4096 samples are filled, so the call blocks until then before
        // handing the buffer to SetAudioData.
        while (len < dataAudioRecordSize) {
            int count = audioRecord.read(buffer, len, dataAudioRecordSize - len);
            len += count;
        }
        Log.d("GetAudioRecordData", "data length:" + len);

        SetAudioData(buffer);
    }

    public static void On2dxInitFinish() {
        if (c2dxfinish != null) {
            c2dxfinish.onInitFinish();
        }
    }

    public static void On2dxGameDragOver(float per) {
        LogUtil.logErrorAlways("Drag Percent:" + per);
    }


    /**
     * Native methods here are implemented outside Java and bound through JNI.
     */
    public static native void SetAudioData(short[] data);

    public static AudioDataJNI GetAudioDataByTimeMode(long time, int mode) {
        Log.d("GetAudioDataByTimeMode", "time:" + time + " mode:" + mode);
        // checkCount starts at 0, so this can block for up to 100 retries of 10 ms. It returns
        // null if no five-package set is found.
        return adh.getAudioDataJNI(time, mode, 0);
    }

    public static native void setHasNavigation(boolean hasNavigation);

    public static native void setPath(String path);

    public static native void setPathAndSegment(String path, int start, int end);

    public static native void setGameMode(int gameMode);

    public static native void setGameModeOnly(int gameMode);

    public static native void changeTracks(int track);

    public static native void setSpeed(float speed);

    public static native void doPlay();

    public static native void doPause();

    public static native void doRestart();

    public static native void seekTo(float v);

    public static native void setRules(int[][] rules, int[] softrules);

    public static native float[] getStatus();

    public static native void setFrameSize(int width, int height, int screenHeight);

    public static native void setRepeatStartIndex(int startIndex);

    public static native void setRepeatEndIndex(int endIndex);

    public static native void setRepeatOpen(int startIndex, int endIndex);

    public static native void setRepeatCountingMode(boolean countingMode);

    public static native void closeRepeatMode();

    public static native int getTotalMeasureCount();

    public static native int getPlayingMeasureIndex();

    public static native void setRenderAdKey(int renderAdKey);

    public static native void clearSpriteStatus();

    public static native void setReplayData(float[] data, int length);

    public static native long getTotalTime();

    public static native long getPlayingTime();

    public static native void midiSetContent();

    public static native void midiPlay();

    public static native boolean isPlaying();

    public static native void midiStartAtTime(float cur);

    public static native void midiTurnOnTrack(int index);

    public static native void midiTurnOffTrack(int index);

    public static native void midiStop();

    public static native float midiGetPlayCurTime();

    public static native void midiChangeSpeed(float cur);

    public static native void midiRelease();

    public static native ScoreResult getGameScore();

    /**
     * Dropped while no listener is set through setInitFinish.
     */
    public static void onUpdateGameScore(ScoreResult gameScore) {
        if (c2dxfinish != null) {
            c2dxfinish.updateGameScore(gameScore);
        }
    }

    /**
     * 播放结束
     */
    public static void onPlayEndedCallBack() {
        Log.e("NativeInterfaceHelper", "播放结束");
        if (c2dxfinish != null) {
            c2dxfinish.playEnd();
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public static void setInitFinish(Cocos2dxInterface finish) {
        c2dxfinish = finish;
    }


}
