/*
 * Records audio and plays a data source, tracking recording and playing state in flags that
 * callers poll. Recording uses MediaRecorder when mode is 0 and VoiceRecorder otherwise, and each
 * playback builds a fresh MediaPlayer. When a Handler is supplied, playback reports to it with
 * message codes: 0 on start, 2 with progress every 100 ms from a background thread, 10 on
 * completion, and 13 on failure or an empty source. With deleteOnFinish set, playback also starts
 * a mode-0 recording into the audio directory, and that recording is stopped when playback ends or
 * fails.
 */
package me.evtatia.app.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.calmetro.evtatia.R;

import me.evtatia.app.EvtaTiaApplication;

public class AudioUtil {

    // 0 使用 MediaRecorder，其他值使用 VoiceRecorder
    private int mode = 0;

    public void setMode(int value) {
        mode = value;
    }

    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private VoiceRecorder voiceRecorder;

    private String dataSource;
    private boolean recording;
    private boolean playing;
    private boolean stopped = false;
    private float totalDuration = 0;
    private MediaPlayer.OnCompletionListener completionListener;
    private Handler handler;

    public String currentPath;

    private static String dir = null;

    /**
     * Recomputes and overwrites the static dir on every call. It uses app-specific external
     * storage when that is mounted and the internal files dir otherwise, and appends
     * /evtatia/audio in both cases; the directory is not created here.
     */
    public static String getAudioDir() {
        if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            dir = EvtaTiaApplication.getInstance().getExternalFilesDir(null)
                    .toString() + "/evtatia/audio";
        } else {
            dir = EvtaTiaApplication.getInstance().getFilesDir()
                    .getAbsolutePath() + "/evtatia/audio";
        }
        return dir;
    }

    public void setDataSource(String value) {
        dataSource = value;
    }

    public void startRecording(String path) {
        startRecordingMode(path, mode);
    }

    /**
     * An empty or null path only logs and shows a toast. Otherwise type is stored in mode, so
     * later amplitude and stop calls use the same recorder kind.
     */
    public void startRecordingMode(String path, int type) {
        if (!TextUtils.isEmpty(path)) {
            mode = type;
            if (mode == 0) {
                try {
                    prepareRecorder(path);
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                } catch (Exception e) {
                    // On failure, recording set true in prepareRecorder is cleared again.
                    recording = false;
                    Log.e("AudioUtil", e.toString());
                }
            } else {
                voiceRecorder = new VoiceRecorder(path);
                voiceRecorder.start();
                recording = true;
            }
        } else {
            LogUtil.logErrorWithTag("AudioUtil", "AudioUtil 启动录音失败！");
            ToastUtil.showToast(R.string.recording_failed);
        }
    }

    /**
     * In mode 0 the peak amplitude is converted to 20*log10, so 1000 gives 60 and 32767 gives 90,
     * while 0 stays 0. The VoiceRecorder volume is returned unconverted, and both paths return 0
     * when not recording.
     */
    public int getAmplitudeDb() {
        if (mode == 0) {
            if (recording && mediaRecorder != null) {
                int amplitude = mediaRecorder.getMaxAmplitude();
                if (amplitude > 0) {
                    amplitude = (int) (20 * Math.log10(amplitude));
                }
                return amplitude;
            }
        } else {
            if (recording && voiceRecorder != null) {
                return voiceRecorder.getVolume();
            }
        }
        return 0;
    }

    public int getAmplitude() {
        if (mode == 0) {
            if (recording && mediaRecorder != null) {
                return mediaRecorder.getMaxAmplitude();
            }
        } else {
            if (recording && voiceRecorder != null) {
                return voiceRecorder.getVolume();
            }
        }
        return 0;
    }

    /**
     * Any previous recorder is released and replaced. The setters run in the order MediaRecorder
     * requires before prepare: source, output format, encoder, then output file.
     */
    private void prepareRecorder(String path) {
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        mediaRecorder.setOutputFile(path);
        recording = true;
    }

    public void stopRecording() {
        try {
            // recording is cleared first so amplitude polling stops even if stop throws. The
            // finally releases and nulls any MediaRecorder in either mode.
            recording = false;
            if (mode == 0) {
                if (mediaRecorder != null) {
                    mediaRecorder.stop();
                }
            } else {
                if (voiceRecorder != null) {
                    voiceRecorder.stop();
                }
            }
        } catch (Exception e) {
            Log.e("", e.toString());
        } finally {
            if (mediaRecorder != null) {
                mediaRecorder.release();
            }
            mediaRecorder = null;
        }
    }

    /**
     * playing is cleared and the player nulled in finally, even if release throws. When
     * deleteOnFinish is set, this also stops the recording started alongside playback.
     */
    public void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            if (deleteOnFinish) {
                stopRecording();
            }
        } catch (Exception e) {
            Log.e("", e.toString());
        } finally {
            playing = false;
            mediaPlayer = null;
        }
    }

    /**
     * 音频播放的 Position 参数
     */
    public int getPosition() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 音频播放的总时间长度
     */
    public int getDuration() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.getDuration();
            }
        } catch (Exception e) {
            Log.e("getDuration error", e.toString());
        }
        return 0;
    }

    public void setOnCompletionListener(
            MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Runs on its own thread and loops while playing. arg1 is the percent of totalDuration and
     * arg2 is whole seconds: position 4500 of 9000 ms gives arg1 50 and arg2 4. The loop ends once
     * releasePlayer clears playing or nulls the player.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if (handler != null) {
                // totalDuration must be above 0, so a source that reports no duration gets no
                // progress messages.
                while (isPlaying() && mediaPlayer != null
                        && totalDuration > 0) {
                    try {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        msg.arg2 = currentPosition / 1000;
                        msg.arg1 = Math
                                .round(100 * currentPosition / totalDuration);
                        handler.sendMessage(msg);
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * This flag is set per playback. releasePlayer, the completion listener and the error path
     * read it to decide whether to stop the paired recording.
     */
    boolean deleteOnFinish = false;

    /**
     * Any current playback is released before a new MediaPlayer is built. handler is replaced by
     * the argument, which may be null.
     */
    public void playWithHandler(Handler _handler, boolean deleteOnFinish) {
        this.deleteOnFinish = deleteOnFinish;
        if (!TextUtils.isEmpty(dataSource)) {
            if (playing) {
                releasePlayer();
            }
            handler = _handler;
            playing = true;
            mediaPlayer = new MediaPlayer();
            try {
                // Recording starts before prepare so it spans the whole playback; its file is
                // named by the current time in milliseconds with an .amr extension.
                if (this.deleteOnFinish) {
                    startRecordingMode(getAudioDir() + "/"
                            + System.currentTimeMillis() + ".amr",
                            0);
                }
                mediaPlayer.setDataSource(dataSource);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Read before the progress thread starts, because the loop requires it to be above
                // 0 and divides by it.
                totalDuration = mediaPlayer.getDuration();
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                    new Thread(progressRunnable).start();
                }
                // The listener is attached after start. On completion the outside listener runs
                // first, then the player is released, any paired recording is stopped and a start
                // sound plays before message 10 is sent.
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (completionListener != null) {
                                    completionListener.onCompletion(mp);
                                }
                                releasePlayer();
                                if (AudioUtil.this.deleteOnFinish) {
                                    stopRecording();
                                }
                                SoundPlayer.playStartSound();
                                if (handler != null) {
                                    handler.sendEmptyMessage(10);
                                }
                            }
                        });
            } catch (Exception e) {
                // A failure in setDataSource, prepare or start tears down both player and paired
                // recording and reports 13.
                Log.e("AudioUtil", "AudioUtil 播放录音音频失败！");
                e.printStackTrace();
                releasePlayer();
                if (this.deleteOnFinish) {
                    stopRecording();
                }
                if (handler != null) {
                    handler.sendEmptyMessage(13);
                }
            }
        } else {
            if (handler != null) {
                handler.sendEmptyMessage(13);
            }
            Log.e("AudioUtil", "AudioUtil File Path Error！");
        }
    }

    /**
     * Plays with no handler and no paired recording, so only completionListener learns of the end.
     */
    public void play() {
        playWithoutHandler(false);
    }

    public void playWithoutHandler(boolean deleteOnFinish) {
        playWithHandler(null, deleteOnFinish);
    }

    public void reset() {
        releasePlayer();
        stopRecording();
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isRecording() {
        return recording;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Matches against the current data source ignoring case; returns false when either string is
     * empty or null.
     */
    public boolean isCurrentFile(String path) {
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(dataSource)) {
            return path.equalsIgnoreCase(dataSource);
        } else {
            return false;
        }
    }
}
