/*
 * Runs a screen that records a voice clip, imports an .mp3 through a file selector, or previews an
 * existing clip, then hands the clip path and its length in seconds to the feed posting screen.
 * When the RecordButton reports a start, a background thread polls elapsed time and amplitude
 * every 100 ms until the recording flag clears. The button's finished callback, or a picked file,
 * goes through onRecordFinished, which switches the view to playback. Playback runs on its own
 * thread, which drives the visualizer and progress bar and posts numbered messages through the
 * handler; WrhHandleMessage then applies them to the views. The recording and recorded flags
 * decide what back navigation does.
 */
package me.evtatia.app.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import fileselector.FileSelectorActivity;
import fileselector.config.FileSelectorConfig;
import fileselector.files.AccessChecker;

import java.util.ArrayList;

import me.evtatia.app.interfaces.CompletionCallback;
import me.evtatia.app.ui.dialog.RemindDialog;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.ui.widget.CircleProgressBar;
import me.evtatia.app.ui.widget.RecordButton;
import me.evtatia.app.ui.widget.Visualizer;
import me.evtatia.app.util.AudioUtil;
import me.evtatia.app.util.DialogUtil;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.MessageListener;
import me.evtatia.app.util.TimeUtil;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.util.WeakHandler;

public class RecordAudioActivity extends BaseActivity implements MessageListener {

    private RecordButton recordButton;
    private AudioUtil audioRecorder;
    private Button importButton;
    private TextView timeText;
    /**
     * Set by the start listener and cleared by onRecordFinished and releaseResources; the polling
     * runnable keeps looping while it is true.
     */
    private boolean recording = false;
    /**
     * Last playback position in milliseconds, written by the playback thread and read when message
     * 1 refreshes the time label.
     */
    private int playedMillis = 0;
    private ImageView playImage;
    private TextView recordingText;
    private Visualizer visualizer;
    private Dialog exitDialog;
    private Thread thread;
    private String filePath;
    private Button retryButton;
    private CircleProgressBar progressBar;
    private Runnable runnable;

    private int length = 0;//录制语音长度(秒)
    private int type = 0;//语音使用场景,类型为1时只预览播放,不能重录
    private RemindDialog errorDialog;

    /**
     * Background threads post to this handler instead of touching views directly; this activity
     * receives the messages in WrhHandleMessage.
     */
    private WeakHandler<RecordAudioActivity> handler = new WeakHandler<RecordAudioActivity>(this);
    /**
     * True once a clip exists, from recording or import; onBackPressed then asks before leaving,
     * and resetRecording clears it.
     */
    private boolean recorded = false;


    /**
     * Applies the message codes sent by the worker threads: 0 ends playback and resets the play
     * icon and progress bar, 1 shows the stored playback position, 2 shows elapsed recording time
     * from arg1, and 4 shows the total clip duration from obj. Every code carries milliseconds and
     * shows whole seconds, so arg1 = 2500 becomes 2 seconds.
     */
    @Override
    public void WrhHandleMessage(Message message) {
        if (message.what == 0) {
            playImage.setSelected(false);
            progressBar.setVisibility(View.GONE);
            progressBar.setProgressNotInUiThread(0);
            audioRecorder.stopRecording();
            audioRecorder.releasePlayer();
        } else if (message.what == 1) {
            timeText.setText(TimeUtil.formatSecondsDuration((playedMillis / 1000)));
        } else if (message.what == 2) {
            timeText.setText(TimeUtil.formatSecondsDuration(message.arg1 / 1000));
        } else if (message.what == 4) {
            int duration = (int) message.obj;
            timeText.setText(TimeUtil.formatSecondsDuration(duration / 1000));
        }
    }


    /**
     * 创建Intent
     *
     * @param context
     * @param audioPath
     */

    public static Intent newIntent(Context context, String audioPath) {
        // With a non-empty path the intent opens preview mode (type 1), where the clip can only be
        // played; with an empty or null path no extras are added and the screen records.
        Intent intent = new Intent(context, RecordAudioActivity.class);
        if (!TextUtils.isEmpty(audioPath)) {
            intent.putExtra("filepath", audioPath);
            intent.putExtra("type", 1);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_audio);
        visualizer = (Visualizer) findViewById(R.id.visualizer);
        playImage = (ImageView) findViewById(R.id.play_audio);
        timeText = (TextView) findViewById(R.id.tv_time);
        recordingText = (TextView) findViewById(R.id.tv_recording);
        recordButton = (RecordButton) findViewById(R.id.record_audio);
        importButton = (Button) findViewById(R.id.import_btn);
        retryButton = (Button) findViewById(R.id.retry_btn);
        progressBar = (CircleProgressBar) findViewById(R.id.circle_pb);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgressStrokeWidth(8);
        progressBar.setShowMode(0);


        // The button gets its configuration before resetRecording and initViews run, and
        // resetRecording sets the file type again whenever a take is discarded.
        recordButton.setMinIntervalTime(3601);
        recordButton.setFileType(1);
        resetRecording();
        initViews();
        initErrorDialog();
        // The visualizer's record-error callback shows the dialog built just above, which offers a
        // shortcut to the system settings.
        visualizer.setRecordError(new CompletionCallback() {
            @Override
            public void onComplete() {
                DialogUtil.showDialog(errorDialog);
            }
        });

//      预览录音播放，不能重录
        type = getIntent().getIntExtra("type", 0);
        // Preview mode hides every recording control and shows only the play button, so
        // onRecordFinished is never reached and filePath comes straight from the intent.
        if (type == 1) {
            filePath = getIntent().getStringExtra("filepath");
            recordButton.setVisibility(View.GONE);
            importButton.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            playImage.setVisibility(View.VISIBLE);
        }

        this.runnable = new Runnable() {
            public void run() {
                long recordStartTime = System.currentTimeMillis();
                // The do-while sends at least one update even if recording is already false when
                // the thread starts. Each pass sleeps about 100 ms and posts the milliseconds
                // elapsed since start, for example 2500 after roughly 25 passes.
                do {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    Message msg = Message.obtain();
                    msg.what = 2;
                    int time = (int) (System.currentTimeMillis() - recordStartTime);
                    msg.arg1 = time;
                    handler.sendMessage(msg);
                    visualizer.updateAmplitude(recordButton.getMaxAmptitude());
                } while (recording);
                // Runs once the loop sees recording turn false, so the waveform is cleared after
                // every take.
                visualizer.reset();
            }
        };


        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
//             获得FileSelectorActivity的引用
                Intent intent = new Intent(RecordAudioActivity.this, FileSelectorActivity.class);
//                 创建配置类
                FileSelectorConfig config = new FileSelectorConfig();
//                 设置开始路径
                config.startPath = Environment.getExternalStorageDirectory().getPath();
                config.rootPath = "/";
                config.mode = 1;
                config.suffix = ".mp3";
                intent.putExtra("fileConfig", config);
                // The same request code is checked in onActivityResult to pick up the selected
                // paths.
                startActivityForResult(intent, 10062);
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetRecording();
            }
        });

        recordButton.setOnStartRecordListener(new RecordButton.OnRecordStartListener() {
            @Override
            public void onStartRecord() {
                importButton.setVisibility(View.GONE);
                // The guard ignores repeated start callbacks while a take is in progress, so only
                // one polling thread is started for each recording.
                if (!recording) {
                    // The recorder is taken from the button so that later playback, duration
                    // lookups and release all act on the same AudioUtil instance.
                    audioRecorder = recordButton.getmAudioUtil();
                    recording = true;
                    if (thread != null) {
                        thread = null;
                    }
                    showRecordingText();
                    recordButton.setSelected(true);
                    thread = new Thread(runnable);
                    thread.start();
                }
            }
        });

        recordButton.setTooShortListener(new RecordButton.OnTooShortListener() {
            @Override
            public void onTooShort(long duration) {
                ToastUtil.showToast(getString(R.string.record_audio_short_tips));
            }
        });

        recordButton.setOnFinishedRecordListener(new RecordButton.OnRecordFinishedListener() {
            @Override
            public void onRecordFinished(String audioPath, int millis) {

                RecordAudioActivity.this.onRecordFinished(audioPath, millis, false);
            }
        });

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no recorder exists yet but a path is known, as with a preview or an imported
                // file, a new AudioUtil is created before playing. A second tap while audio is
                // playing stops it and resets the progress ring.
                if (audioRecorder != null) {
                    if (!audioRecorder.isPlaying()) {
                        play(filePath);
                    } else if (audioRecorder.isPlaying()) {
                        progressBar.setVisibility(View.GONE);
                        progressBar.setProgressNotInUiThread(0);
                        playImage.setSelected(false);
                        audioRecorder.releasePlayer();
                    } else if (audioRecorder.isRecording()) {
                        ToastUtil.showToast(R.string.recording_tips);
                    }

                } else if (!TextUtils.isEmpty(filePath)) {
                    if (audioRecorder == null) {
                        audioRecorder = new AudioUtil();
                    }
                    play(filePath);
                }
            }
        });
    }

    private void initErrorDialog() {
        errorDialog = new RemindDialog(this);
        errorDialog.setLeftText("\u8fd4\u56de");
        errorDialog.setRightText("\u53bb\u8bbe\u7f6e");
        errorDialog.setInfoText("\u672a\u68c0\u6d4b\u5230\u9ea6\u514b\u98ce\u58f0\u97f3\u5f55\u5165,\u8bf7\u68c0\u6d4b\u662f\u5426\u5f00\u542f\u5f55\u97f3\u6743\u9650.\u6216\u8005\u88ab\u7b2c\u4e09\u65b9\u8f6f\u4ef6\u62e6\u622a");
        errorDialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessChecker.openSettings(RecordAudioActivity.this);
            }
        });
    }

    /**
     * 音频播放
     */
    private void play(String audioPath) {
//       点击重录，这里会释放播放器，需要重新设置路径
        if (!TextUtils.isEmpty(audioPath)) {
            // The path is set again on every call because resetRecording and the stop branch
            // release the player.
            if (audioRecorder == null) {
                audioRecorder = new AudioUtil();
            }
            audioRecorder.setDataSource(audioPath);
        }
        playImage.setSelected(true);
        audioRecorder.playWithHandler(null, true);
        progressBar.setVisibility(View.VISIBLE);
        // Watches playback off the UI thread. It first posts the total duration (message 4), then
        // on each pass updates the amplitude and computes the progress percentage as position *
        // 100 / duration. A position of 4500 ms in a 9000 ms clip gives 50. The bar and time label
        // are updated only when that percentage changes. The local playedMillis holds this
        // percentage, not milliseconds.
        new Thread() {
            @Override
            public void run() {
                try {
                    int duration = audioRecorder.getDuration();
                    int playedMillis = 0;
                    Message message = handler.obtainMessage();
                    message.what = 4;
                    message.obj = duration;
                    handler.sendMessage(message);
                    while (true) {
                        visualizer.updateAmplitude(audioRecorder.getAmplitude());
                        sleep(100);
                        // The loop ends when the duration is zero, which also avoids dividing by
                        // it below, when the percentage reaches 100, or when the player stops;
                        // message 0 then resets the UI.
                        if (duration == 0 || playedMillis >= 100) {
                            break;
                        }
                        if (!audioRecorder.isPlaying()) {
                            break;
                        }
                        RecordAudioActivity.this.playedMillis = audioRecorder.getPosition();
                        if (RecordAudioActivity.this.playedMillis * 100 / duration != playedMillis) {
                            playedMillis = RecordAudioActivity.this.playedMillis * 100 / duration;
                            progressBar.setProgressNotInUiThread(playedMillis);
                            handler.sendEmptyMessage(1);
                        }

                    }
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.run();
            }
        }.start();
    }

    /**
     * 录制结束
     *
     * @param audioPath
     * @param millis
     * @param isExternalFile
     */
    void onRecordFinished(String audioPath, int millis, boolean isExternalFile) {
        // Recording or importing enables the send action that initViews disabled.
        subtitleView.setEnabled(true);
        recording = false;
        hideRecordingText();
        // filePath must be set before the simulated click, because the click handler plays
        // filePath, and it is also what the send action passes on.
        filePath = audioPath;
        if (isExternalFile) {
            // For an imported file the click normally goes through play, which loads the file into
            // audioRecorder, so its duration is available for the millis == 0 branch below.
            playImage.performClick();
        }
        recorded = true;
        retryButton.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.VISIBLE);
        importButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.INVISIBLE);
        recordButton.setSelected(false);
        // The button supplies the real length in milliseconds, for example 7800 becomes 7 seconds.
        // Imports pass 0, so the length is read from the loaded player instead.
        if (millis != 0) {
            length = millis / 1000;
        } else {
            length = audioRecorder.getDuration() / 1000;
        }
        timeText.setText(TimeUtil.formatSecondsDuration(length));
    }

    void showRecordingText() {
        recordingText.setVisibility(View.VISIBLE);
    }

    void hideRecordingText() {
        recordingText.setVisibility(View.GONE);
    }

    /**
     * 重录
     */
    public void resetRecording() {
        // Returns to the initial state: the length is zeroed, only the record and import controls
        // are visible, and any player is released so a later play must set its path again.
        // filePath is kept, so send still refers to the previous clip until a new one replaces it.
        recorded = false;
        length = 0;
        timeText.setText("00:00");
        recordButton.setFileType(1);
        retryButton.setVisibility(View.GONE);
        importButton.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.GONE);
        recordButton.setSelected(false);
        recordButton.setVisibility(View.VISIBLE);
        if (audioRecorder != null) {
            audioRecorder.releasePlayer();
        }
        visualizer.reset();
    }

    /**
     * 录音界面样式
     */
    @Override
    protected void initViews() {
        // Sets up the shared title bar. The send action stays disabled until onRecordFinished
        // runs, and the back icon is routed through onBackPressed so its checks also apply.
        super.initViews();
        setTitle(getString(R.string.record_audio));
        divider.setVisibility(View.VISIBLE);
        subtitleView.setTextSize(13);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        subtitleView.setText(getString(R.string.send_audio));
        subtitleView.setEnabled(false);
        searchContainer.setVisibility(View.VISIBLE);
        searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                 写入发帖，需要传递录制的长度
                if (type != 1) {
                    if (!TextUtils.isEmpty(filePath)) {
                        startActivity(FeedAddWorkInfoActivity.newIntentForFile(RecordAudioActivity.this, filePath, length));
                        finish();
                    } else {
                        ToastUtil.showToast(R.string.not_pick_any_files);
                    }
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the file selector is handled, and the first returned path
        // is treated like a finished recording with unknown length (0).
        if (requestCode == 10062 && data != null && resultCode == RESULT_OK) {
            ArrayList<String> paths = data.getStringArrayListExtra("result");
            ToastUtil.showToast(getApplicationContext(), paths.toString());
            onRecordFinished(paths.get(0), 0, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the button and clearing recording also ends the polling thread's loop.
        releaseResources();
    }

    public void releaseResources() {
        if (audioRecorder != null) {
            // The player is reset only if it is still playing; the release happens in
            // WrhHandleMessage when playback ends normally.
            if (audioRecorder.isPlaying()) {
                audioRecorder.reset();
            }
        }
        if (recordButton != null) {
            recordButton.stopRecord();
            recording = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked while recording. After a take, the first back press shows a confirm
        // dialog and clears recorded, so if the user cancels, the next back press leaves without
        // asking.
        if (recording) {
            ToastUtil.showToast(R.string.recording_tips);
        } else if (recorded) {
            recorded = false;
            exitDialog = DisplayUtils.createDialog(this, getString(R.string.app_name),
                    getString(R.string.are_you_sure_exit), null,
                    getString(R.string.exit), getString(com.hyphenate.easeui.R.string.cancel), null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog(exitDialog);
                            finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog(exitDialog);
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }
}
