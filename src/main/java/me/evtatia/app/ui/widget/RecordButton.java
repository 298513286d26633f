/*
 * A touch-driven audio recorder button. Any touch while filePath is null first picks a timestamped
 * output file. A press then starts the AudioUtil recorder, and either a second press or a finger
 * lift, chosen by recordType, calls finishRecord. finishRecord compares the elapsed time with the
 * shared minimum interval. It either stops recording and reports the file to the finished
 * listener, or reports the elapsed milliseconds to the too-short listener. filePath is cleared
 * after each accepted recording, so the next touch gets a fresh file.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

import me.evtatia.app.util.AudioUtil;
import me.evtatia.app.util.SoundPlayer;

public class RecordButton extends Button {
    /**
     * Wall-clock milliseconds stamped by startRecord; finishRecord measures both the threshold
     * check and the reported duration from it.
     */
    private long recordStartTime;
    private AudioUtil audioRecorder;
    /**
     * Passed to AudioUtil.setMode and also picks the file extension: above 0 gives .mp3, otherwise
     * .amr.
     */
    private int fileType = 0;
    /**
     * Null until a touch generates it; set back to null after an accepted recording, or after a
     * too-short one when recordType is 0.
     */
    private String filePath = null;
    private int locationY = 0;
    private OnRecordFinishedListener onFinishedRecordListener;
    private OnRecordStartListener onStartRecordListener;
    /**
     * Static, so this minimum length in milliseconds is shared by every RecordButton; a recording
     * must last strictly longer than it to be accepted.
     */
    private static int minIntervalTime = 2000;
    private OnTooShortListener tooShortListener;
    //1：再次按下时结束录音；0：手指抬起时结束录音
    private int recordType = 1;

    public static void setMinIntervalTime(int minIntervalTime) {
        RecordButton.minIntervalTime = minIntervalTime;
    }

    public RecordButton(Context context) {
        super(context);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
        if(audioRecorder != null) {
            audioRecorder.setMode(fileType);
        }
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    /**
     * Builds audio dir + "/" + current millis + extension, creating the directory first if it is
     * missing; a later setFileType does not rename a path that already exists.
     */
    public void generateFilePath() {
        filePath = AudioUtil.getAudioDir();
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        filePath += "/" + System.currentTimeMillis() + (fileType > 0 ? ".mp3" : ".amr");
    }

    public void setOnFinishedRecordListener(OnRecordFinishedListener onFinishedRecordListener) {
        this.onFinishedRecordListener = onFinishedRecordListener;
    }

    public void setOnStartRecordListener(OnRecordStartListener onStartRecordListener) {
        this.onStartRecordListener = onStartRecordListener;
    }

    public void setTooShortListener(OnTooShortListener listener) {
        this.tooShortListener = listener;
    }

    private void init() {
        audioRecorder = new AudioUtil();
        audioRecorder.setMode(fileType);
        int[] location = new int[2];
        getLocationOnScreen(location);
        locationY = location[1];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Picking the path before handling the action guarantees startRecord always has a file to
        // hand to the recorder.
        if (filePath == null) {
            generateFilePath();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                SoundPlayer.playStartSound();
                // A press while idle starts recording; a press while already recording ends it
                // only in recordType 1, and is otherwise ignored apart from the start sound.
                if (audioRecorder != null && !audioRecorder.isRecording()) {
                    startRecord();
                    if(onStartRecordListener != null){
                        onStartRecordListener.onStartRecord();
                    }
                } else {
                    if (recordType == 1) {
                        finishRecord();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if(event.getY() < locationY)
                { }
                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like a lift, so a gesture taken over by a parent still ends a
            // hold-to-record session.
            case MotionEvent.ACTION_UP: {
                onRecordReleased();
                break;
            }
        }
        return true;//消化事件
    }

    private void onRecordReleased() {
        if (recordType == 0) {
            finishRecord();
        }
    }

    public int getVolume() {
        return (audioRecorder != null && audioRecorder.isRecording()) ? audioRecorder.getAmplitudeDb() : 0;
    }

    public int getMaxAmptitude() {
        return (audioRecorder != null && audioRecorder.isRecording()) ? audioRecorder.getAmplitude() : 0;
    }

    /**
     * Example with the default 2000 ms: a 2500 ms take stops, reports the path with about 2500 ms
     * and clears filePath, while a 1500 ms take calls onTooShort(1500). In recordType 0 the short
     * take is also stopped and its file deleted; in recordType 1 recording keeps running until a
     * later press passes the threshold.
     */
    private void finishRecord() {
        long interval = System.currentTimeMillis() - recordStartTime;
        if (interval > minIntervalTime) {
            SoundPlayer.playStartSound();
            stopAudioRecorder();
            if (onFinishedRecordListener != null) {
                // Duration is measured again here, so it can be slightly above interval; the int
                // cast holds about 24 days of milliseconds.
                onFinishedRecordListener.onRecordFinished(filePath, (int) (System.currentTimeMillis() - recordStartTime));
            }
            filePath = null;
        } else {
            String second = "" + interval / 1000.0F;
            if (recordType == 0) {
                stopAudioRecorder();
                new File(filePath).delete();
                filePath = null;
            }
            if (tooShortListener != null) {
                tooShortListener.onTooShort(interval);
            }
        }
    }

    public void stopRecord() {
        stopAudioRecorder();
    }

    private void startRecord() {
        recordStartTime = System.currentTimeMillis();
        if (audioRecorder != null && (!audioRecorder.isRecording())) {
            audioRecorder.setDataSource(filePath);
            audioRecorder.startRecording(filePath);
        }
    }

    private void stopAudioRecorder() {
        if (audioRecorder != null) {
            audioRecorder.stopRecording();
        }
    }

    public AudioUtil getmAudioUtil() {
        return audioRecorder;
    }

    public interface OnTooShortListener {
        public void onTooShort(long second);
    }

    public interface OnRecordFinishedListener {
        public void onRecordFinished(String filePath, int duration);
    }

    public interface OnRecordStartListener {
        public void onStartRecord();
    }
}
