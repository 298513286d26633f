/*
 * Records microphone audio and tunes each buffer on a background looper thread through the native
 * CoreRecognize calls. It then posts the raw and smoothed pitch to a handler owned by the
 * singleton, which passes them to the ToneListener. start creates that thread and begins recording
 * and must come before stop, which quits the thread and stops recording. filterTone keeps a
 * four-entry window of recent results, cleared by start and locked on itself. More than eight
 * seconds of all-zero audio sends a timeout along the same path, and further methods map
 * frequencies onto the six strings and onto scaled offsets.
 */
package me.evtatia.app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.mp3encodedemo.AudioRecorder;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.util.DebugLog;

/**
 * 升降调辨识类
 */
public class ToneRecognizer {
    private static ToneRecognizer instance;
    /**
     * Set at the end of start and cleared by stop; results that reach the outer handler while it
     * is false are dropped.
     */
    private boolean recording; //是否在录音
    /**
     * Passed as recSize to the native tune call; start raises it to the AudioRecord minimum for 32
     * kHz mono 16-bit input when that is larger, and never lowers it.
     */
    private int bufferSize = 1024 * 8;//缓存
    private ToneListener listener;//监听者
    private RecognizeThread recognizeThread;

    /**
     * Sliding window of the newest four raw results, nulls included, from which filterTone takes
     * its median.
     */
    private List<ToneData> recentTones;//最近的音调

    public void setListener(ToneListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks run on the looper of the thread that created the singleton, since the outer
     * handler is bound there.
     */
    public interface ToneListener {
        void onTones(ToneData toneData, ToneData filterTone);

        void onTimeout();
    }

    //释放超时
    private boolean timedOut;

    public static boolean isTimedOut() {
        return getInstance().timedOut;
    }

    /**
     * The MSG_TIMEOUT branch calls onTimeout only while this flag is true and then clears it, so
     * it must be set again for each timeout a caller wants to receive.
     */
    public static void setTimedOut(boolean timeout) {
        getInstance().timedOut = timeout;
    }

    //吉他弦枚举
    public enum GuitarString {
        /**
         * Values are open frequency in Hz, string index, note name, and the lowerLimit to
         * upperLimit band accepted for that string. Neighbouring bands overlap, e.g. 260 Hz lies
         * in both E1 (259.6 to 1000) and B (212.8 to 266.9), so the string findStringIndex picks
         * depends on where its search starts.
         */
        E1(329.6f, 0, "E", 259.6f, 1000f, 70f),
        B(246.9f, 1, "B", 212.8f, 266.9f, 20f),
        G(196f, 2, "G", 158.7f, 226.9f, 16.8f),
        D(146.8f, 3, "D", 118.4f, 179.2f, 11.9f),
        A(110f, 4, "A", 88.7f, 134.9f, 8.4f),
        E(82.4f, 5, "E", 25f, 101.6f, 6.3f);

        public float openFrequency; //开放弦频率
        public int stringIndex; //弦序号
        public String noteName; //音名
        public float lowerLimit;
        public float upperLimit;
        public float tolerance;

        GuitarString(float openFrequency, int stringIndex, String noteName, float lowerLimit, float upperLimit, float tolerance) {
            this.openFrequency = openFrequency;
            this.stringIndex = stringIndex;
            this.noteName = noteName;
            this.lowerLimit = lowerLimit;
            this.upperLimit = upperLimit;
            this.tolerance = tolerance;
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that first
     * called getInstance; RecognizeThread posts both results and timeouts here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RecognizeThread.MSG_TUNE:
                    if (recording) {
                        // tones[0] is the raw native result and tones[1] the smoothed one; either
                        // may be null.
                        ToneData[] tones = (ToneData[]) msg.obj;
                        if (listener != null) {
                            listener.onTones(tones[0], tones[1]);
                        }
                    }
                    break;
                case RecognizeThread.MSG_TIMEOUT:
                    if (isTimedOut()) {
                        setTimedOut(false);
                        listener.onTimeout();
                    }
                    break;
            }
        }
    };

    /**
     * Ordered from highest string to lowest, so position 0 is E1 and position 5 is E, matching
     * each stringIndex; medianTone and findStringIndex look strings up by this position.
     */
    public static final List<GuitarString> STANDARD_STRINGS = new ArrayList<>();

    static {
        STANDARD_STRINGS.add(GuitarString.E1);
        STANDARD_STRINGS.add(GuitarString.B);
        STANDARD_STRINGS.add(GuitarString.G);
        STANDARD_STRINGS.add(GuitarString.D);
        STANDARD_STRINGS.add(GuitarString.A);
        STANDARD_STRINGS.add(GuitarString.E);
    }

    private ToneRecognizer() {
        recentTones = new ArrayList<>();
    }

    public static ToneRecognizer getInstance() {
        if (instance == null) {
            synchronized (ToneRecognizer.class) {
                if (instance == null) {
                    instance = new ToneRecognizer();
                }
            }
        }
        return instance;
    }

    /**
     * Runs its own looper; its handler is null until run has prepared it and again after quit,
     * which is why callers check getHandler first.
     */
    public class RecognizeThread extends Thread {
        private static final int MSG_TUNE = 0x1;
        private static final int MSG_TIMEOUT = 0x2;
        private Handler handler;

        public Handler getHandler() {
            return handler;
        }

        @Override
        public void run() {
            Looper.prepare();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_TUNE:
                            // The 16-bit samples are converted to floats natively and tuned at
                            // 32000 Hz, the same rate start sizes the buffer for.
                            short[] readRawData = ((short[]) msg.obj);

                            ToneData[] tones = new ToneData[2];
                            ToneData tonedata = CoreRecognize.tune(CoreRecognize.covertInt16ToFloat(readRawData), bufferSize,
                                    32000);
                            tones[0] = tonedata;
                            ToneData filterTone = filterTone(tones[0]);
                            tones[1] = filterTone;
                            if (tones[0] != null && tones[1] != null) {
                                DebugLog.logDebug(tones[1].getFloat() + "");
                            }
                            if (tonedata != null) {
                                DebugLog.logDebug("tondata" + tonedata.getFre());
                            }
                            Message message = ToneRecognizer.this.handler.obtainMessage();
                            message.what = MSG_TUNE;
                            message.obj = tones;
                            ToneRecognizer.this.handler.sendMessage(message);
                            break;
                        case MSG_TIMEOUT:
                            ToneRecognizer.this.handler.obtainMessage(MSG_TIMEOUT).sendToTarget();
                            break;
                    }
                }
            };
            // Blocks here until quit stops the looper.
            Looper.loop();
        }

        /**
         * Quitting the looper makes Looper.loop return so run ends; clearing handler stops
         * onAudioData from posting further buffers.
         */
        public void quit() {
            if (handler != null) {
                handler.getLooper().quit();
                handler = null;
            }
            this.interrupt();
        }
    }

    /**
     * 开始录音
     */
    public void start() {
        recentTones.clear();
        recognizeThread = new RecognizeThread();
        recognizeThread.start();
        int minSize = AudioRecord.getMinBufferSize(32000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        bufferSize = Math.max(minSize, bufferSize);

        AudioRecorder.getInstance().startRecording(new AudioRecorder.AudioCallback() {

            private long lastSoundTime = System.currentTimeMillis();

            @Override
            public void onAudioData(short[] rawData, long size) {
                // Any nonzero sample counts as sound and resets the silence clock.
                for (int i : rawData) {
                    if (i != 0) {
                        lastSoundTime = System.currentTimeMillis();
                        break;
                    }
                }
                // After more than 8000 ms of only zero samples the clock restarts and a timeout is
                // raised instead of tuning that buffer, so continued silence raises one every
                // eight seconds.
                if (System.currentTimeMillis() - lastSoundTime > 1000 * 8) {
                    lastSoundTime = System.currentTimeMillis();
                    onStopped();
                } else {
                    // Buffers arriving before the thread has created its handler, or after quit,
                    // are skipped.
                    if (recognizeThread.getHandler() != null) {
                        recognizeThread.getHandler().obtainMessage(RecognizeThread.MSG_TUNE, rawData).sendToTarget();
                    }
                }
            }

            @Override
            public void onStopped() {
                recognizeThread.getHandler().obtainMessage(RecognizeThread.MSG_TIMEOUT).sendToTarget();
            }
        });

        recording = true;
    }

    /**
     * recognizeThread is assigned only in start, so start must have run first.
     */
    public void stop() {
        recording = false;
        recognizeThread.quit();
        AudioRecorder.getInstance().stopRecording();
    }

    /**
     * 移动平均值,过滤一下
     */
    public ToneData filterTone(ToneData tone) {
        // Every call appends, nulls included, and trims to the newest four. A median is computed
        // only when this call's tone is non-null and four entries are present, so the first three
        // calls after start return null.
        synchronized (recentTones) {
            recentTones.add(tone);
            while (recentTones.size() > 4) {
                recentTones.remove(0);
            }
            ToneData filterTone = null;
            if (tone != null && recentTones.size() >= 4) {
                filterTone = medianTone(recentTones.get(0), recentTones.get(1), recentTones.get(2), recentTones.get(3));
            }
            return filterTone;
        }
    }

    /**
     * Keeps tones above 25 Hz and up to 1000 Hz, needs at least three, sorts them, takes the
     * median, then averages those within 1 Hz of it and needs three of those. E.g. 110.2, 110.5,
     * 110.9 and 300 give median (110.5 + 110.9) / 2 = 110.7; 300 is too far, so the result is
     * (110.2 + 110.5 + 110.9) / 3 ≈ 110.53 with the fixed amplitude -24.
     */
    public ToneData medianTone(ToneData... tones) {
        ToneData filterToneData = null;
        float sum = 0;
        int count = 0;
        for (int i = 0; i < tones.length; i++) {
            if (tones[i] != null && tones[i].getFloat() <= STANDARD_STRINGS.get(0).upperLimit && tones[i].getFloat() > STANDARD_STRINGS.get(5).lowerLimit)
                count++;
        }
        if (count >= 3) {
            ToneData[] arrayTone = new ToneData[count];
            count = 0;
            for (int i = 0; i < tones.length; i++) {
                if (tones[i] != null && tones[i].getFloat() <= STANDARD_STRINGS.get(0).upperLimit && tones[i].getFloat() > STANDARD_STRINGS.get(5).lowerLimit) {
                    arrayTone[count] = tones[i];
                    count++;
                }
            }
            for (int i = 0; i < arrayTone.length - 1; i++) {
                for (int j = 0; j < arrayTone.length - i - 1; j++) {
                    if (arrayTone[j].getFloat() > arrayTone[j + 1].getFloat()) {
                        ToneData temp = arrayTone[j];
                        arrayTone[j] = arrayTone[j + 1];
                        arrayTone[j + 1] = temp;
                    }
                }
            }
            float originToneData;
            if (arrayTone.length % 2 == 0) {
                originToneData = (arrayTone[(arrayTone.length - 1) / 2].getFloat() + arrayTone[arrayTone.length / 2].getFloat()) / 2;
            } else {
                originToneData = arrayTone[(arrayTone.length - 1) / 2].getFloat();
            }
            float aveCounts = 0;
            for (int i = 0; i < arrayTone.length; i++) {
                if (Math.abs(arrayTone[i].getFloat() - originToneData) < 1) {
                    sum += arrayTone[i].getFre();
                    aveCounts++;
                }
            }
            if (aveCounts >= 3) {
                filterToneData = new ToneData(sum / aveCounts, -24);
            }
        }
        return filterToneData;
    }

    public void applyDefaultFilter() {
        CoreRecognize.setFilterDB(-66.0f);
    }

    /**
     * Returns -1 below 25 Hz or above 1000 Hz; otherwise starts at index (out-of-range starts
     * become 0) and steps to the next higher string while the band lies below the frequency, or
     * the next lower while it lies above. The bands cover 25 to 1000 Hz without gaps, so the
     * search ends inside one. E.g. 150 Hz from 0: E1, B and G start above 150, D (118.4 to 179.2)
     * matches, giving 3.
     */
    public int findStringIndex(int index, float frequency) {
        int stringIndex = index;
        if (frequency < GuitarString.E.lowerLimit) {
            stringIndex = -1;
        } else if (frequency > GuitarString.E1.upperLimit) {
            stringIndex = -1;
        } else {
            if (stringIndex < 0 || stringIndex > 5)
                stringIndex = 0;

            GuitarString guitarString = STANDARD_STRINGS.get(stringIndex);
            if (guitarString.upperLimit >= frequency && guitarString.lowerLimit <= frequency) {
                stringIndex = stringIndex;
            } else if (guitarString.upperLimit < frequency) {
                stringIndex = findStringIndex(stringIndex - 1, frequency);
            } else {
                stringIndex = findStringIndex(stringIndex + 1, frequency);
            }
        }
        return stringIndex;
    }

    /**
     * 计算音差
     *
     * @return 音差大小
     */
    public float scaleOffset(int diff, float width) {
        // Clamps diff to plus or minus 140 and scales it onto plus or minus half of width. E.g.
        // diff 70 with width 200 gives 70 / 140 * 200 * 0.5 = 50, while -300 is clamped to -140
        // and gives -100.
        int diffAbs = Math.abs(diff);
        if (diffAbs > 140) {
            diff = diff / diffAbs * 140;
        }
        return (float) diff / (float) 140
                * width * 0.5f;
    }

    /**
     * 音调图标偏移
     */
    public int computeFretOffset(float frequency, GuitarString guitarString) {
        // Hz above the open string; past the first 10 Hz the excess is divided by a factor that
        // grows with its size, and an excess of 30 or less, negatives included, is kept as is.
        // E.g. A (open 110) at 220 Hz: excess 100 is not above 100, so 10 + 100 / 2.2 = 55.45,
        // returned as 55.
        double beyondOpenFrequency = frequency - guitarString.openFrequency;
        double adjustedOpenFrequency = 10.0;

        double fretAdjust = beyondOpenFrequency - adjustedOpenFrequency;
        if (fretAdjust > 1000) {
            beyondOpenFrequency = adjustedOpenFrequency + fretAdjust / 4.5;
        } else if (fretAdjust > 880) {
            beyondOpenFrequency = adjustedOpenFrequency + fretAdjust / 4.4;
        } else if (fretAdjust > 400) {
            beyondOpenFrequency = adjustedOpenFrequency + fretAdjust / 4.3;
        } else if (fretAdjust > 200) {
            beyondOpenFrequency = adjustedOpenFrequency + fretAdjust / 4.3;
        } else if (fretAdjust > 100) {
            beyondOpenFrequency = adjustedOpenFrequency + fretAdjust / 4.2;
        } else if (fretAdjust > 50) {
            beyondOpenFrequency = adjustedOpenFrequency + fretAdjust / 2.2;
        } else if (fretAdjust > 30) {
            beyondOpenFrequency = adjustedOpenFrequency + fretAdjust / 2.0;
        }
        return (int) beyondOpenFrequency;
    }
}
