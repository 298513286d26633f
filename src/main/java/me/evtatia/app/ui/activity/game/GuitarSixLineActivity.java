/*
 * Shows a guitar-pro score as tablature and keeps two sides in step. ProSixlineView draws and
 * times the score, while static EvtaTia calls drive the MIDI engine, so every start, stop, speed
 * change or track change updates both. Shared flags set the order of work: ready holds back popups
 * and playback until loadSong has run, and finished makes the MIDI paths skip their calls once
 * finish has released the engine. wasPlaying and playingTime carry a running position across
 * reloads such as rotation. Check boxes are often set in code with their listeners detached so
 * onCheckedChanged does not fire again. Score-mode results are uploaded, and the returned rating
 * opens DialogPlayResultActivity.
 */
package me.evtatia.app.ui.activity.game;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.GameEvent;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.AppScoreEvent;
import me.evtatia.app.model.GuitarProInfor;
import me.evtatia.app.model.Part;
import me.evtatia.app.model.PlayResult;
import me.evtatia.app.model.ReplayScoreEntity;
import me.evtatia.app.model.ScoreResult;
import me.evtatia.app.model.SearchHots;
import me.evtatia.app.model.Start;
import me.evtatia.app.model.StartExpression;
import me.evtatia.app.net.Api;
import me.evtatia.app.player.EvtaTia;
import me.evtatia.app.player.decorate.UnitShapeMananger;
import me.evtatia.app.player.decorate.multipleRows.PlayMode;
import me.evtatia.app.player.decorate.multipleRows.PrintProUtils;
import me.evtatia.app.player.decorate.multipleRows.ProSixlineBaseView;
import me.evtatia.app.player.decorate.multipleRows.ProSixlineView;
import me.evtatia.app.player.parse.Song;
import me.evtatia.app.ui.activity.SplashActivity;
import me.evtatia.app.ui.activity.base.BaseUmengActivity;
import me.evtatia.app.ui.activity.tool.ToolTunerActivity;
import me.evtatia.app.ui.adapter.PopListAdapter;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.ui.widget.FresherView;
import me.evtatia.app.ui.widget.RoundRectWithArrow;
import me.evtatia.app.util.AppSettings;
import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.util2.ScreenMetrics;
import me.evtatia.app.utils.MessageFile;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.util.ToastUtil;

/**
 * Screen that shows a guitar-pro score as six-line tablature and plays it through EvtaTia's MIDI
 * engine. It has listen, practice/stepping and score modes. Loading runs in a chain: cached or
 * downloaded file, parse on a worker thread, message 1000, remote score config, message 1001, then
 * loadSong. Playback controls only act once ready is true.
 */
public class GuitarSixLineActivity extends BaseUmengActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        ProSixlineBaseView.OnPlayRepeatListener, ProSixlineBaseView.OnPlayScoreResultCreatedListener,
        ProSixlineBaseView.OnPlayStopListener, ProSixlineBaseView.OnStepPlayingListener {
    /**
     * Default scoring tables shared by every instance. loadRemoteConfig replaces them first from
     * application-level arrays and then from the remote start response. Because they are static, a
     * replacement stays in effect for later instances in the same process.
     */
    private static int[][] scorePoints = {{1, 3, 2, 4, 6}, {1, 5, 3, 6, 9},
            {1, 10, 4, 8, 12}, {2, 3, 3, 6, 9}, {2, 5, 5, 10, 15},
            {2, 10, 10, 20, 30}};
    private static int[] scoreRules = {1, 2, 3};
    private static String[][] levelTable = {{"0.9", "1", "A", "0.6", "A+"},
            {"0.7", "0.8", "C", "0.6", "C+"}, {"0.8", "0.9", "B", "0.6", "B+"},
            {"0.4", "0.6", "E", "0", "E+"}, {"0.6", "0.7", "D", "0", "D+"},
            {"0", "0.4", "F", "0", "F+"}};
    /**
     * Request code used when opening DialogPlayResultActivity; onActivityResult only passes
     * results on to the superclass.
     */
    private static final int REQ_CODE_RESULT = 1;
    /**
     * Playback speed multiplier, kept between 0.2 and 1.5 by the seek bar mapping. A mode change,
     * a restart and the end of the guide all set it back to 1.
     */
    private float speed = 1;
    private GuitarProInfor proInfor;
    private LoadingDialog loadingDialog;
    private StartExpression expression;
    /**
     * Per-run record handed to the result screen. uploadScore overwrites its fields after each
     * finished run, and showPlayResult adds the level.
     */
    private ReplayScoreEntity replayEntity = new ReplayScoreEntity();
    /**
     * Current mode, listen by default. It decides which controls are enabled, whether beats can be
     * selected, whether one or several tracks can be chosen, and whether the result screen opens
     * after a run.
     */
    private PlayMode playMode = PlayMode.MODE_LISTENR;
    /**
     * 倒数动画图片
     */
    private final int[] countImages = new int[]{R.drawable.count_time_back3, R.drawable.count_time_back2, R.drawable.count_time_back1};

    private View backButton, bottomCheckboxes, selectorContainer, tunerButton, gameButton, sixLineButton;
    private CheckBox resetCheck, bottomModeCheck, autoRecordCheck, repeatCheck, metronomeCheck, tracksCheck, settingsCheck, playCheck, orientationCheck;
    private PopupWindow tracksPopup, speedPopup, settingsPopup, modePopup;
    private PopListAdapter tracksAdapter;

    /**
     * 模式选择
     */
    private RadioButton testModeRadio, listenerModeRadio, commentModeRadio;
    private ListView tracksListView;
    private CheckBox onlyChordNameCheck, metronomeSettingCheck, timeBackCountCheck, practiceModeCheck, numberedNotationCheck, stepModeCheck, selectorCheck;
    private SeekBar speedSeekBar;
    /**
     * Set before a reload or speed change so that playback resumes afterwards; startPlayback
     * clears it.
     */
    private boolean wasPlaying;
    private ProSixlineView proSixlineView;
    /**
     * Position captured before a rotation reload; loadSong seeks the view to it, and it is 0 on
     * the first load.
     */
    private double playingTime;
    private boolean repeatEnabled;
    /**
     * Measure range for the repeat loop. Checking the repeat box sets both ends to the selected
     * measure, and loadSong reapplies the range while repeatEnabled is true.
     */
    private int repeatStart, repeatEnd;

    private Song song;
    private int trackIndex;
    /**
     * Per-track sound state read from the tracks list; applyTrackMute mutes each index whose entry
     * is true.
     */
    private SparseBooleanArray trackSoundStates;

    /**
     * ready is false until loadSong finishes, and again while a rotation reload runs. destroyed
     * backs isDestroyed, so late network and worker messages are ignored.
     */
    private boolean ready, destroyed;
    private PowerManager.WakeLock wakeLock;
    private View timeCheckerView;
    private GuitarPlayTimeCheckView timeChecker;
    private ObjectAnimator countAnimator;
    private ImageView countingImage;
    private boolean guideShowing;
    /**
     * Index of the current guide step, saved under the class name so an interrupted guide resumes
     * at the step where it stopped.
     */
    private int guideStep;
    private FresherView fresherView;

    @Override
    public void onCreate(Bundle bundle) {
        // 通知主服务关闭乐谱播放状态框
        sendBroadcast(new Intent("me.evtatia.app.service.ACTION_PLAYSTATE_CLOSE"));

        super.onCreate(bundle);

        // The guide shows until AppSettings holds a preference keyed by this class name;
        // markCompleted writes it when the guide ends.
        guideShowing = !AppSettings.hasPreference(getClass().getName());

        destroyed = false;
        // The score description must be in the intent. Its URL, melody, part list and track fields
        // are read throughout loading and upload.
        proInfor = (GuitarProInfor) getIntent().getSerializableExtra(
                "key_guitar_pro_infor");
        // The caller picks the starting orientation: landscape only when the from_game_translate
        // extra is true, portrait otherwise.
        setRequestedOrientation(getIntent().getBooleanExtra("from_game_translate", false) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquired here and released in onPause. onResume creates a new lock only after onPause
        // has nulled this one, so the first resume after creation does not acquire a second lock.
        wakeLock = pm
                .newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                        "test");
        wakeLock.acquire();

        // The views must exist before loading, because both branches below use the dialog, the
        // tracks adapter and the settings check boxes.
        setContentView(R.layout.activity_guitar_six_line_modes);
        initViews();
        // While song is null the chain starts from the URL: cache or download, parse, remote
        // config, then loadSong. When a parsed song already exists, it is reloaded directly inside
        // the loading dialog.
        if (song == null) { // 复位状态
            loadProUrl(proInfor.getProUrl());
        } else { // 切换状态
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            refreshTracksAdapter();
            loadSong(song, trackIndex, proInfor.getMelody());
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        onResumeHook();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a resume after a pause finds the lock nulled and acquires a new one; this lock is
        // made without ON_AFTER_RELEASE.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm
                    .newWakeLock(
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                            "test");
            wakeLock.acquire();
        }
        onResumeHook();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            // The lock is released on every pause, and playback is stopped as well so MIDI does
            // not keep sounding while the screen is paused.
            wakeLock.release();
            wakeLock = null;
        }
        onPauseHook();
        stopPlayback();
        onStopHook();
    }

    @Override
    protected void onDestroy() {
        // The lock is released here only if onPause has not already released and nulled it.
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Marks the instance for isDestroyed, which the message handlers check before acting.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Set once by finish after the MIDI engine is released. Later stop, mute and rotation paths
     * check it and leave the engine alone.
     */
    private boolean finished = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After finish the engine is released, so a late configuration change must not reload the
        // song.
        if (!finished) {
            // Only a loaded screen has a position to save. wasPlaying and playingTime let loadSong
            // restart at the same spot in the new layout.
            if (ready) {
                wasPlaying = isPlaying();
                playingTime = getPlayingTime();
                EvtaTia.midiStop();
                proSixlineView.release();
            }
            // Keeps popups and playback blocked while the view is rebuilt; loadSong sets ready
            // back to true.
            ready = false;
            // The listener is detached so that syncing the box to the new orientation does not
            // call setRequestedOrientation again.
            orientationCheck.setOnCheckedChangeListener(null);
            orientationCheck.setChecked(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            orientationCheck.setOnCheckedChangeListener(this);
            proSixlineView.setOrientation(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation);
            // In landscape the view's height is the short screen side and its width the long side;
            // in portrait the sides swap.
            proSixlineView.setMmHeight(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation ? ScreenMetrics.getInstance().getShortSide() : ScreenMetrics
                    .getInstance().getLongSide());
            proSixlineView.setMmWidth(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation ? ScreenMetrics.getInstance().getLongSide() : ScreenMetrics
                    .getInstance().getShortSide());

            // The show-only-chord-names option can be toggled only in portrait.
            if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
                onlyChordNameCheck.setEnabled(true);
            } else {
                onlyChordNameCheck.setEnabled(false);
            }
            // Rebuilds the view for the new size, seeks to playingTime and resumes playback if
            // wasPlaying is set.
            loadSong(song, trackIndex, proInfor.getMelody());

            fresherView.refresh();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the screen selector if it is open, and otherwise leaves the
            // screen. The key is consumed in both cases.
            if (selectorContainer.getVisibility() == View.VISIBLE) {
                selectorContainer.setVisibility(View.GONE);
            } else {
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * @param scoreResult 游戏里的得分情况统计 {@link ScoreResult}
     * @param dataLength  乐谱速度（tempo）
     * @param second      乐谱总时长，秒为单位
     * @param playResult  游戏评级 {@link PlayResult}
     */
    private void showPlayResult(ScoreResult scoreResult, int dataLength, long second, PlayResult playResult) {
        // Opens the result screen. A null score or rating is left out of the extras, while the
        // replay record, tempo and duration always go along.
        Intent intent = new Intent(getApplicationContext(), DialogPlayResultActivity.class);
        intent.putExtra("key_guitar_pro_infor", proInfor);
        if (scoreResult != null) {
            intent.putExtra("score_result", scoreResult);
        }
        if (playResult != null) {
            intent.putExtra("play_result", playResult);
            replayEntity.level = playResult.getLevel();
        }
        intent.putExtra("replay_entity", replayEntity);
        intent.putExtra("tempo", dataLength);
        intent.putExtra("duration", second);
        startActivityForResult(intent, REQ_CODE_RESULT);
    }

    private void loadRemoteConfig() {
        // Application-level arrays replace the current tables when present; a null leaves the
        // current table in place.
        scorePoints = EvtaTiaApplication.getPointsArray() != null ? EvtaTiaApplication
                .getPointsArray() : scorePoints;
        scoreRules = EvtaTiaApplication.getRuleArray() != null ? EvtaTiaApplication
                .getRuleArray() : scoreRules;
        levelTable = EvtaTiaApplication.getLevelArray() != null ? EvtaTiaApplication
                .getLevelArray() : levelTable;

        // 获取远程评分配置
        Api.getInstance().start("1", 0, 0, null, true, MessageObj.obtain(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The tables are replaced only when the response succeeds, the application
                // instance exists and the data is non-null; every other case leaves them as they
                // are.
                if (msg.arg1 == 0 && EvtaTiaApplication.getInstance() != null) {
                    Start data = (Start) Api.isHttpResponseSuccess(SplashActivity.current, Start.class, msg);
                    if (data != null) {
                        expression = data.getExpression();
                        scorePoints = expression.getPoints();
                        scoreRules = expression.getRule();
                        levelTable = expression.getLevel();
                    }
                } else {
                    // Failure responses still pass through isHttpResponseSuccess, with SearchHots
                    // as the parse type.
                    Api.isHttpResponseSuccess(SplashActivity.current, SearchHots.class, msg);
                }
                // Message 1001 is sent whether or not the config request worked, so loading always
                // continues to loadSong after this step.
                messageHandler.obtainMessage(1001).sendToTarget();
            }
        }, false));
    }

    /**
     * 联网上传乐谱，评分等
     *
     * @param scoreList   每拍的得分状态
     * @param scoreResult 得分情况
     */
    private void uploadScore(List<ReplayScoreEntity.ScoreStatus> scoreList, final ScoreResult scoreResult) {
        // The ranking dialog appears only in score mode; in other modes the upload runs with no
        // dialog.
        if (playMode == PlayMode.MODE_SCORE && loadingDialog != null
                && !loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingDialog.setMessage("排名获取中...");
        }
        if (replayEntity == null) {
            replayEntity = new ReplayScoreEntity();
        }

        // 得分情况统计
        replayEntity.beats = scoreList.size();
        // Copies the score-identifying fields from proInfor. start is always 0, and stop is the
        // total time narrowed to int.
        replayEntity.bgt_url = proInfor.getProUrl();
        replayEntity.melody = proInfor.getMelody();
        replayEntity.mtype = "bgt";
        replayEntity.start = 0;
        replayEntity.stop = (int) getTotalTime();
        replayEntity.partlist = proInfor.getPartlist();
        replayEntity.track = proInfor.getTrack();
        replayEntity.tracks = proInfor.getTracks();
        replayEntity.chord_stype = proInfor.getChord_stype();
        // pattern holds the numeric type of the current mode.
        replayEntity.pattern = playMode.type;
        if (scoreResult != null) {
            replayEntity.score = scoreResult.score;
        }
        replayEntity.tempo = song.getMusicScore().getTempo();
        replayEntity.diff = proInfor.getDiff();
        replayEntity.type = proInfor.getType();
        // 得分描述
        replayEntity.scoreList.clear();
        // The caller's per-beat list becomes the record's list.
        replayEntity.scoreList = scoreList;

        // Captured as finals for the response handler. second is whole seconds, so a total of
        // 185400 ms gives 185.
        final int type = playMode.type;
        final int dataLength = song.getMusicScore().getTempo();
        final long second = getTotalTime() / 1000;
        Api.getInstance().getGamePlayResult(scoreResult, proInfor, dataLength, second, type, MessageObj.obtain(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // A response counts as success only when arg1, arg2 and what all equal 1. Any
                // other response in score mode still opens the result screen, without a rating.
                if (msg.arg1 == 1
                        && msg.arg2 == 1
                        && msg.what == 1) {
                    // A successful state posts AppScoreEvent with this class name, in every mode.
                    if (scoreResult != null && scoreResult.state) {
                        EvtaTiaApplication.getEventBus().post(new AppScoreEvent(getClass().getName()));
                    }
                    if (playMode == PlayMode.MODE_SCORE) {
                        // TypeToken keeps the generic type so the response parses into APIData of
                        // PlayResult.
                        Type dataType = new TypeToken<APIData<PlayResult>>() {
                        }.getType();
                        APIData<PlayResult> data = (APIData<PlayResult>) Api.isHttpResponseSuccess(dataType, msg);
                        if (data != null) {
                            // Result 1 shows the rating and posts GameEvent with the unlock flag;
                            // any other result only shows the server's description in a toast.
                            if (data.result == 1) {
                                PlayResult playResult = data.getData();
                                showPlayResult(scoreResult, dataLength, second, playResult);
                                EvtaTiaApplication.getEventBus().post(
                                        new GameEvent(playResult
                                                .isUnlock_prompt()));
                            } else {
                                ToastUtil.showToast(data.desc);
                            }
                        }
                    }
                } else {
                    if (playMode == PlayMode.MODE_SCORE) {
                        showPlayResult(scoreResult, dataLength, second, null);
                    }
                }
            }
        }, 1, 1));
    }

    private void loadProUrl(String url) {
        // An empty URL does nothing, so ready stays false and the loading dialog is not shown.
        if (!TextUtils.isEmpty(url)) {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // The cache file is named from the URL inside the proCache folder, so the same URL
            // reuses one downloaded file.
            String savedFileName = FileUtils2.getFileName(url);
            final String directory = FileUtils2.getCacheDir(getApplicationContext(), new String[]{"proCache"});
            final String cachePath = directory + File.separator + savedFileName;
            // A cached copy skips the network and goes straight to parsing.
            if (FileUtils2.exists(cachePath)) {
                parseCachedFile(cachePath);
            } else {
                if (!isDestroyed()) {
                    Api.getInstance().enqueueDownLoadFile(url, MessageFile.obtain(new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // A failed download closes the loading dialog, and the song does not
                            // load.
                            if (msg.arg1 == 1 && msg.what == 1) {
                                parseCachedFile(cachePath);
                            } else if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }, cachePath, 1, 1));
                }
            }
        }
    }

    private void parseCachedFile(final String cacheFileName) {
        // Parsing runs off the main thread. The worker writes song, then messages the main-thread
        // handler, which continues the chain.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A negative index parses the whole file. Otherwise only the chosen part's start
                // to end range is parsed, so the index must be valid in the part list.
                if (proInfor.getIndex() < 0) {
                    song = EvtaTia.parse(1, cacheFileName);
                } else {
                    Part part = proInfor.getPartlist().get(proInfor.getIndex());
                    song = EvtaTia.parse(1, cacheFileName,
                            part.getStart(), part.getEnd());
                }
                // MIDI content is set only while finish has not yet released the engine.
                if (!finished) {
                    EvtaTia.midiSetContent();
                }
                // Message 1000 makes messageHandler run loadRemoteConfig on the main thread.
                messageHandler.obtainMessage(1000).sendToTarget();
            }
        }).start();
    }

    /**
     * Maps the seek bar to speeds from 0.2x to 1.5x. Dragging only updates the label; a new speed
     * is applied when the finger lifts.
     */
    class SpeedSeekBarListener implements
            SeekBar.OnSeekBarChangeListener {

        /**
         * Last speed computed from a drag; it starts at 1 and is kept between drags.
         */
        private float speedValue = 1;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (fromUser) {
                // Linear map: progress 0 gives 0.2 and the maximum gives 1.5. With a maximum of
                // 130, progress 80 gives 1.3 × 80 / 130 + 0.2 = 1.0.
                speedValue = 1.3f * seekBar.getProgress() / seekBar.getMax()
                        + 0.2f;
                speedValueText.setText(new DecimalFormat("0.0")
                        .format(speedValue) + "x");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (guideShowing) {

            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // While the guide shows, letting go of the bar changes nothing, so speed stays where
            // it was.
            if (guideShowing) {

            } else if (speed != speedValue) {
                // wasPlaying is read before changeSpeed so that it can stop, apply the new speed
                // and start again.
                speed = speedValue;
                wasPlaying = isPlaying();
                changeSpeed(speed);
            }
        }
    }

    /**
     * 新手引导
     */
    private void showGuide() {
        // Runs on every loadSong, including after rotation, and builds the steps only while
        // guideShowing is true.
        if (guideShowing) {
            // Resumes from the saved step.
            guideStep = AppSettings.getStepValue(getClass().getName());
            fresherView.setVisibility(View.VISIBLE);
            guideShowing = true;

            // Settings that change playback are locked during the guide and unlocked when it
            // completes.
            metronomeSettingCheck.setEnabled(!guideShowing);
            timeBackCountCheck.setEnabled(!guideShowing);
            practiceModeCheck.setEnabled(!guideShowing);
            autoRecordCheck.setEnabled(!guideShowing);
            stepModeCheck.setEnabled(!guideShowing);

            // Eight steps, each tied to the control it explains; the first argument is true only
            // for the last step.
            fresherView.addStep(false, "界面切换",
                    "控制六线谱、游戏界面以及调音器界面之间的相互切换。", selectorCheck);
            fresherView.addStep(false, "循环控制",
                    "循环开关，激活后可以在曲谱中点击选择循环段落起始节点。", repeatCheck);
            fresherView.addStep(false, "速度控制",
                    "通过拖拽控制条来调节曲谱播放速度。", metronomeCheck);
            fresherView.addStep(false, "轨道控制",
                    "选择切换显示不同轨道的曲谱，并可关闭/开启单个轨道声音。", tracksCheck);
            fresherView.addStep(false, "设置菜单",
                    "根据自己习惯设置节拍器、倒计时显示等。", settingsCheck);
            fresherView.addStep(false, "重新开始", "点击即可从头再来播放。", resetCheck);
            fresherView.addStep(false, "播放按钮",
                    "点击开始播放，曲谱中点击即会暂停。", playCheck);
            fresherView.addStep(true, "横竖屏幕切换",
                    "根据自己的设备选择横竖屏幕最佳显示方式。", orientationCheck);
            fresherView.setStep(guideStep);
            fresherView.refresh();
            fresherView.setOnFreshClickListener(new FresherView.StepClickListener() {
                @Override
                public void onStepClick(View[] views) {
                    // A null array ends the guide early and does the same cleanup as reaching the
                    // last step.
                    if (views == null) { // 完成
                        guideShowing = false;
                        fresherView.finish();
                        // Completion is stored under the class name, which keeps guideShowing
                        // false on later launches, and the saved step goes back to 0.
                        AppSettings.markCompleted(GuitarSixLineActivity.this.getClass().getName());
                        AppSettings.setStepValue(GuitarSixLineActivity.this.getClass().getName(), 0);

                        // Undoes what the guide showed: repeat mode is closed and the track sound
                        // toggles are enabled again.
                        proSixlineView.closeRepeatMode();
                        tracksAdapter.setSoundDisabled(false);
                        tracksAdapter.notifyDataSetChanged();

                        stepModeCheck.setEnabled(!guideShowing);
                        metronomeSettingCheck.setEnabled(!guideShowing);
                        timeBackCountCheck.setEnabled(!guideShowing);
                        practiceModeCheck.setEnabled(!guideShowing);
                        autoRecordCheck.setEnabled(!guideShowing);
                        fresherView.setVisibility(View.GONE);

                        speed = 1;
                        // Speed back to 1 puts the bar at (1 - 0.2) × max / 1.3, about 62% of the
                        // maximum.
                        speedSeekBar
                                .setProgress((int) ((speed - 0.2f)
                                        * speedSeekBar
                                        .getMax() / 1.3f));
                        // The time checker appears only if check time has not yet been marked set.
                        // Marking it right after keeps it hidden on later loads.
                        timeChecker.setVisibility(AppSettings.isCheckTimeSet() ? View.GONE : View.VISIBLE);
                        AppSettings.markCheckTimeSet();
                    } else if (views[0] == fresherView) {
                        // A tap on the guide overlay itself moves to the next step and saves it;
                        // reaching the last step runs the completion cleanup.
                        guideStep++;
                        AppSettings.setStepValue(GuitarSixLineActivity.this.getClass().getName(),
                                guideStep);
                        fresherView.setStep(guideStep);
                        fresherView.refresh();
                        if (fresherView.isLastStep()) {
                            guideShowing = false;

                            AppSettings.markCompleted(GuitarSixLineActivity.this.getClass().getName());
                            AppSettings.setStepValue(GuitarSixLineActivity.this.getClass().getName(), 0);

                            proSixlineView.closeRepeatMode();
                            tracksAdapter.setSoundDisabled(false);
                            tracksAdapter.notifyDataSetChanged();

                            stepModeCheck.setEnabled(!guideShowing);
                            metronomeSettingCheck.setEnabled(!guideShowing);
                            timeBackCountCheck.setEnabled(!guideShowing);
                            practiceModeCheck.setEnabled(!guideShowing);
                            autoRecordCheck.setEnabled(!guideShowing);
                            fresherView.setVisibility(View.GONE);

                            speed = 1;
                            speedSeekBar.setProgress((int) ((speed - 0.2f)
                                    * speedSeekBar.getMax() / 1.3f));
                            timeChecker.setVisibility(AppSettings.isCheckTimeSet() ? View.GONE : View.VISIBLE);
                            AppSettings.markCheckTimeSet();
                        } else {
                            fresherView.refresh();
                        }
                    } else {
                        // A tap on a highlighted control plays its effect so the user sees it.
                        // Repeat opens on the stored range, the selector opens, or a toggle flips
                        // to open or close its popup.
                        if (views[0] == repeatCheck) {
                            // 开启循环
                            proSixlineView.openRepeatMode(repeatStart, repeatEnd);
                        } else if (views[0] == selectorCheck) {
                            timeChecker.setVisibility(View.GONE);
                            selectorContainer.setVisibility(View.VISIBLE);
                        } else if (views[0] == metronomeCheck) {
                            metronomeCheck.setChecked(!metronomeCheck
                                    .isChecked());
                        } else if (views[0] == tracksCheck) {
                            tracksCheck.setChecked(!tracksCheck
                                    .isChecked());
                        } else if (views[0] == settingsCheck) {
                            settingsCheck.setChecked(!settingsCheck
                                    .isChecked());
                        } else if (views[0] == orientationCheck) {
                            orientationCheck.setChecked(!orientationCheck.isChecked());
                        }
                    }
                }

            });
        } else {
            // Without the guide, the time checker still appears on the first load only.
            timeChecker.setVisibility(AppSettings.isCheckTimeSet() ? View.GONE : View.VISIBLE);
            AppSettings.markCheckTimeSet();
        }
    }

    private void initViews() {
        // The export button is hidden, but its click would render the current song and track onto
        // a 2480 by 3508 canvas through PrintProUtils.
        findViewById(R.id.createBitmap).setVisibility(View.GONE);
        findViewById(R.id.createBitmap).setOnClickListener(
                new View.OnClickListener() {
                    private PrintProUtils printProUtils = new PrintProUtils();

                    @Override
                    public void onClick(View v) {
                        printProUtils.initSongRenderInfor(v.getContext(), song,
                                trackIndex, proInfor.getMelody(),
                                2480f,
                                3508f,
                                proSixlineView.getColors(), false);
                    }
                });
        // All of this must run before loadSong and before the popups, which use these fields.
        loadingDialog = new LoadingDialog(this);
        backButton = findViewById(R.id.back_btn);
        bottomCheckboxes = findViewById(R.id.bottom_checkboxs_container);
        resetCheck = (CheckBox) findViewById(R.id.reset_mode);

        bottomModeCheck = (CheckBox) findViewById(R.id.bottom_mode);
        playCheck = (CheckBox) findViewById(R.id.bottom_play_btn);
        repeatCheck = (CheckBox) findViewById(R.id.game_repeat_btn);
        metronomeCheck = (CheckBox) findViewById(R.id.metronome_btn);
        tracksCheck = (CheckBox) findViewById(R.id.tracks_btn);
        settingsCheck = (CheckBox) findViewById(R.id.settings_btn);
        selectorCheck = (CheckBox) findViewById(R.id.btn_selector);

        proSixlineView = (ProSixlineView) findViewById(R.id.pro_sixline);

        // 时间选择控件
        timeChecker = (GuitarPlayTimeCheckView) findViewById(R.id.time_checker);
        // The time checker stays hidden until showGuide or a tap in the settings popup shows it.
        timeChecker.setVisibility(View.GONE);

        selectorContainer = findViewById(R.id.selector_container3);
        sixLineButton = findViewById(R.id.btn_selecte_six_line);
        gameButton = findViewById(R.id.btn_selecte_game);
        tunerButton = findViewById(R.id.btn_selecte_tuner);
        fresherView = (FresherView) findViewById(R.id.fresher_view);
        orientationCheck = (CheckBox) findViewById(R.id.orientation_btn);
        // The orientation box shows the current orientation. Its listener is attached later, so
        // setting the box here does not rotate the screen.
        orientationCheck.setChecked((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
        // Same short and long side choice as in onConfigurationChanged.
        proSixlineView
                .setMmHeight(Configuration.ORIENTATION_LANDSCAPE == getResources()
                        .getConfiguration().orientation ? ScreenMetrics.getInstance().getShortSide() :
                        ScreenMetrics.getInstance().getLongSide());
        proSixlineView
                .setMmWidth(Configuration.ORIENTATION_LANDSCAPE == getResources()
                        .getConfiguration().orientation ? ScreenMetrics.getInstance().getLongSide() :
                        ScreenMetrics.getInstance().getShortSide());

        // The mode toggle is hidden from the bottom bar.
        bottomModeCheck.setVisibility(View.GONE);

        orientationCheck.setOnCheckedChangeListener(this);
        selectorContainer.setOnClickListener(this);
        sixLineButton.setOnClickListener(this);
        gameButton.setOnClickListener(this);
        selectorCheck.setOnClickListener(this);
        // 调整提前时间后，正在播放时按新时间重新开始 MIDI 播放
        timeChecker.setOnCheckTimeChangedListener(new GuitarPlayTimeCheckView.CheckTimeChangedListener() {
            @Override
            public void onCheckTimeChanged() {
                // When stopped, the new lead time simply applies at the next start.
                if (isPlaying()) {
                    EvtaTia.midiStop();
                    EvtaTia.midiStartAtTime(playbackStartSeconds());
                }
            }
        });
        tunerButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        proSixlineView.setOnPlayRepeatListener(this);
        proSixlineView.setOnPlayStopListener(this);
        proSixlineView.setOnStepPlayingListener(this);
        proSixlineView.setOnPlayScoreResultCreatedListener(this);
        proSixlineView.setItemAnimator(new DefaultItemAnimator());
        // Beats can be selected in every mode except score.
        proSixlineView.setProBeatSelectable(playMode != PlayMode.MODE_SCORE);

        proSixlineView
                .setOrientation(Configuration.ORIENTATION_LANDSCAPE == getResources()
                        .getConfiguration().orientation);

        proSixlineView.setOnBeatStatusReceiveListenerByPlayMode(playMode);

        countingImage = (ImageView) findViewById(R.id.counting);

        // The popups are built here because setListenersEnabled and loadSong need their check
        // boxes, radios and seek bar.
        initSpeedPopup();
        initModePopup();
        initTracksPopup();
        initSettingsPopup();
    }

    /**
     * MIDI 起播时间（秒）：当前播放时间加上设定的提前时间，超出总时长时只用当前播放时间
     */
    private float playbackStartSeconds() {
        // The range test adds the lead time as stored, while the start time adds it multiplied by
        // speed. At 12345.6 ms with a 200 ms lead, speed 0.5 and a 60000 ms total, 12545.6 is
        // under the total, so the result is round(12345.6 + 100) / 1000 = 12.446 s.
        return getPlayingTime() + AppSettings.getGuitarPlayCheckTime() > getTotalTime()
                ? Math.round(getPlayingTime()) / 1000f : Math.round(getPlayingTime() + AppSettings.getGuitarPlayCheckTime() * speed) / 1000f;
    }

    /**
     * Attaches or detaches this activity as listener on every toggle, radio, click target and the
     * seek bar, so code can set their states without running the handlers. Callers pair false and
     * true around such updates.
     */
    private void setListenersEnabled(boolean enabled) {
        onlyChordNameCheck.setOnCheckedChangeListener(enabled ? this : null);
        metronomeSettingCheck.setOnCheckedChangeListener(enabled ? this : null);
        autoRecordCheck.setOnCheckedChangeListener(enabled ? this : null);
        numberedNotationCheck.setOnCheckedChangeListener(enabled ? this : null);
        metronomeCheck.setOnCheckedChangeListener(enabled ? this : null);
        tracksCheck.setOnCheckedChangeListener(enabled ? this : null);
        repeatCheck.setOnCheckedChangeListener(enabled ? this : null);
        settingsCheck.setOnCheckedChangeListener(enabled ? this : null);
        playCheck.setOnCheckedChangeListener(enabled ? this : null);
        timeBackCountCheck.setOnCheckedChangeListener(enabled ? this : null);
        practiceModeCheck.setOnCheckedChangeListener(enabled ? this : null);
        stepModeCheck.setOnCheckedChangeListener(enabled ? this : null);
        bottomModeCheck.setOnCheckedChangeListener(enabled ? this : null);
        listenerModeRadio.setOnCheckedChangeListener(enabled ? this : null);
        commentModeRadio.setOnCheckedChangeListener(enabled ? this : null);
        testModeRadio.setOnCheckedChangeListener(enabled ? this : null);

        resetCheck.setOnClickListener(enabled ? this : null);
        repeatCheck.setOnClickListener(enabled ? this : null);
        timeCheckerView.setOnClickListener(enabled ? this : null);

        speedSeekBar
                .setOnSeekBarChangeListener(enabled ? speedListener : null);
    }

    /**
     * Single instances, so detaching and reattaching always uses the same listener objects.
     */
    private SpeedSeekBarListener speedListener = new SpeedSeekBarListener();
    private TrackListener trackListener = new TrackListener();

    /**
     * Relays tracks-list events. Choosing a track redraws the view for that track, and a sound
     * change stores the new mute states and restarts playback if it is running.
     */
    class TrackListener implements PopListAdapter.TrackChangeListener {

        @Override
        public void onTrackChanged(Song song, int trackIndex, int position) {
            changeTracks(song, trackIndex, proInfor.getMelody());
        }

        @Override
        public void onSoundChanged(SparseBooleanArray sountState, boolean forEnd) {
            trackSoundStates = sountState;
            wasPlaying = isPlaying();
            // Stop and start, because mute states are applied only inside startPlayback.
            if (wasPlaying) {
                stopPlayback();
                startPlayback();
            }
        }

    }

    private TextView speedValueText;

    private void initSpeedPopup() {
        speedPopup = createPopup(R.layout.pop_game_speed);
        speedSeekBar = (SeekBar) speedPopup.getContentView().findViewById(
                R.id.speed_seekbar);
        speedValueText = (TextView) speedPopup.getContentView().findViewById(
                R.id.speed_value_text);
        // The bar and label start at 1.0x, matching the initial speed.
        speedSeekBar
                .setProgress((int) ((speed - 0.2f) * speedSeekBar.getMax() / 1.3f));
        speedValueText.setText(new DecimalFormat("0.0").format(1) + "x");
    }

    private void initTracksPopup() {
        tracksPopup = createPopup(R.layout.pop_game_tracks);
        tracksListView = (ListView) tracksPopup.getContentView().findViewById(
                R.id.tracks_container);

        // Sound toggles are disabled while the guide shows; completion enables them again.
        tracksAdapter = new PopListAdapter(getApplicationContext());
        tracksAdapter.setSoundDisabled(guideShowing);
        tracksListView.setAdapter(tracksAdapter);
    }

    private void initModePopup() {
        modePopup = createPopup(R.layout.pop_game_mode);

        listenerModeRadio = (RadioButton) modePopup.getContentView().findViewById(R.id.listener_mode);
        testModeRadio = (RadioButton) modePopup.getContentView().findViewById(R.id.test_mode);
        commentModeRadio = (RadioButton) modePopup.getContentView().findViewById(R.id.comment_mode);

        // Each radio takes its label and tag from its PlayMode.
        listenerModeRadio.setText(PlayMode.MODE_LISTENR.name);
        testModeRadio.setText(PlayMode.MODE_PRACTICE.name);
        commentModeRadio.setText(PlayMode.MODE_SCORE.name);

        listenerModeRadio.setTag(PlayMode.MODE_LISTENR);
        testModeRadio.setTag(PlayMode.MODE_PRACTICE);
        commentModeRadio.setTag(PlayMode.MODE_SCORE);

        listenerModeRadio.setVisibility(View.VISIBLE);
        testModeRadio.setVisibility(View.VISIBLE);
        commentModeRadio.setVisibility(View.VISIBLE);

        // Only the radio for the current mode starts checked; setListenersEnabled attaches their
        // listeners later.
        testModeRadio.setChecked(playMode == PlayMode.MODE_PRACTICE);
        listenerModeRadio.setChecked(playMode == PlayMode.MODE_LISTENR);
        commentModeRadio.setChecked(playMode == PlayMode.MODE_SCORE);

        // Track switching is off in score mode.
        tracksCheck.setEnabled(playMode != PlayMode.MODE_SCORE);
    }

    private void initSettingsPopup() {
        settingsPopup = createPopup(R.layout.pop_game_settings);
        onlyChordNameCheck = (CheckBox) settingsPopup
                .getContentView()
                .findViewById(R.id.settings_only_show_chord_name);
        metronomeSettingCheck = (CheckBox) settingsPopup.getContentView().findViewById(R.id.settings_open_tool_metronome);

        timeBackCountCheck = (CheckBox) settingsPopup.getContentView().findViewById(R.id.settings_open_time_back_count);
        practiceModeCheck = (CheckBox) settingsPopup.getContentView().findViewById(R.id.settings_open_practice_mode);
        autoRecordCheck = (CheckBox) settingsPopup.getContentView().findViewById(R.id.settings_open_auto_record);
        stepModeCheck = (CheckBox) settingsPopup.getContentView().findViewById(R.id.settings_open_step_mode);
        numberedNotationCheck = (CheckBox) settingsPopup.getContentView().findViewById(R.id.settings_open_numbered_notation);
        timeCheckerView = (View) settingsPopup.getContentView().findViewById(R.id.settings_open_time_checker);

        // Numbered notation starts on, so loadSong passes the melody index rather than -1.
        numberedNotationCheck.setChecked(true);

        // Enabled only when onCreate requested portrait.
        onlyChordNameCheck.setEnabled(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Hidden boxes still get their saved defaults below, because saveGameDefaults reads all of
        // them.
        stepModeCheck.setVisibility(View.GONE);
        practiceModeCheck.setVisibility(View.GONE);

        autoRecordCheck.setVisibility(View.GONE);

        onlyChordNameCheck.setChecked(AppSettings.isChordNameDefault());
        stepModeCheck.setChecked(AppSettings.isOpenStepDefault());
        metronomeSettingCheck.setChecked(AppSettings.isMetronomeDefault());
        timeBackCountCheck.setChecked(AppSettings.isBackCountDefault());
        practiceModeCheck.setChecked(AppSettings.isPracticeModeDefault());
        stepModeCheck.setChecked(AppSettings.isPracticeModeDefault());
        autoRecordCheck.setChecked(AppSettings.isAutoRecordDefault());
    }

    /**
     * Gives the parsed song and current choices to the tracks list, then reads its track selection
     * back as the mute states startPlayback uses.
     */
    private void refreshTracksAdapter() {
        tracksAdapter.setSong(song);
        tracksAdapter.setExtraUnchecked(AppSettings
                .isMetronomeDefault());
        // Selection is limited during the guide or in any mode other than score.
        tracksAdapter.setLimitSelection(guideShowing || playMode != PlayMode.MODE_SCORE);
        tracksAdapter.setSelectedPosition(trackIndex);
        tracksAdapter.setListener(trackListener);
        // Listen mode allows several tracks at once; the other modes allow one.
        tracksAdapter.setSingleSelect(playMode != PlayMode.MODE_LISTENR);
        trackSoundStates = tracksAdapter.getTrackSelection();
        tracksAdapter.applySelection(trackSoundStates);
        tracksAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a focusable popup sized to its content from the given layout.
     */
    private PopupWindow createPopup(int layout) {
        View popupView = LayoutInflater.from(this).inflate(layout, null, false);
        PopupWindow popup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup
                .setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false lets touches reach the popup normally.
                        return false;
                    }
                });
        popup.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent));
        // Any popup's dismissal unchecks all four toggles so the buttons match the closed window.
        // Their listeners then call hidePopup, which does nothing for a window already closed.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                metronomeCheck.setChecked(false);
                tracksCheck.setChecked(false);
                settingsCheck.setChecked(false);
                bottomModeCheck.setChecked(false);
            }
        });

        return popup;
    }

    private void showPopupAt(View anchor, PopupWindow popup) {
        // Does nothing before loadSong sets ready, or when the popup is already open.
        if (ready && !popup.isShowing()) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // bottomPadding is the screen side that is vertical in the current orientation, and
            // rightPadding the horizontal one.
            int bottomPadding = Configuration.ORIENTATION_LANDSCAPE == getResources()
                    .getConfiguration().orientation ? ScreenMetrics.getInstance().getShortSide() :
                    ScreenMetrics.getInstance().getLongSide();
            int rightPadding = Configuration.ORIENTATION_LANDSCAPE == getResources()
                    .getConfiguration().orientation ? ScreenMetrics.getInstance().getLongSide() :
                    ScreenMetrics.getInstance().getShortSide();
            final RoundRectWithArrow arrowView = (RoundRectWithArrow) popup.getContentView().findViewById(R.id.arrow);
            // With bottom and center-horizontal gravity, x is an offset from the screen center:
            // the anchor's center, less half its left padding and half the horizontal side. y
            // raises the popup's bottom to the anchor's top edge.
            popup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    location[0] + anchor.getMeasuredWidth() / 2 - anchor.getPaddingLeft() / 2 - rightPadding / 2, bottomPadding - location[1]);
            // The arrow gravity is reset after layout, once the popup is on screen.
            arrowView.post(new Runnable() {
                @Override
                public void run() {
                    arrowView.setArrow_gravity(Gravity.NO_GRAVITY);
                    arrowView.invalidate();
                }
            });
        }
    }

    private void hidePopup(PopupWindow popup) {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    private void toggleCountdownOrPlay() {
        // Nothing starts when the view has no beats or loadSong has not yet run.
        if (proSixlineView.getBeatCounts() != 0 && ready) {
            bottomCheckboxes.setVisibility(View.GONE);
            // With the countdown setting on, MIDI is stopped and the countdown runs, and its end
            // calls startPlayback. Any countdown already running is cancelled first, so it
            // restarts from the first image.
            if (AppSettings.isBackCountDefault()) {
                if (!finished) {
                    EvtaTia.midiStop();
                }
                getCountAnimator().cancel();
                getCountAnimator().start();
            } else {
                startPlayback();
            }
        }
    }

    private ObjectAnimator getCountAnimator() {
        // Built once on first use and reused afterwards.
        if (countAnimator == null) {
            ObjectAnimator countAnimator = new ObjectAnimator();
            final ObjectAnimator tmp = countAnimator;
            tmp.setTarget(countingImage);
            // Each image fades from alpha 255 to 0 over one second. A repeat count of length minus
            // 1 = 2 gives three passes, about three seconds in all.
            tmp.setDuration(1000);
            tmp.setRepeatCount(countImages.length - 1);
            tmp.setIntValues(255, 0);
            tmp.setPropertyName("imageAlpha");
            tmp.addListener(new Animator.AnimatorListener() {
                // frameIndex picks the image. cancelled keeps onAnimationEnd from starting
                // playback, since Android calls onAnimationEnd after onAnimationCancel.
                int frameIndex = -1;
                boolean cancelled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                    countingImage.setVisibility( View.VISIBLE);
                    frameIndex = 0;
                    countingImage
                            .setImageResource(countImages[frameIndex]);
                    // setImageAlpha is used only above API 15; older versions set the view alpha
                    // instead.
                    if (android.os.Build.VERSION.SDK_INT > 15) {
                        countingImage.setImageAlpha(255);
                    } else {
                        ViewCompat.setAlpha(countingImage, 1);
                    }
                    cancelled = false;
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                    // The index stops at the last image.
                    if (frameIndex < countImages.length - 1) {
                        frameIndex++;
                    }
                    countingImage
                            .setImageResource(countImages[frameIndex]);
                    if (android.os.Build.VERSION.SDK_INT > 15) {
                        countingImage.setImageAlpha(255);
                    } else {
                        ViewCompat.setAlpha(countingImage, 1);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    frameIndex = -1;
                    if (android.os.Build.VERSION.SDK_INT > 15) {
                        countingImage.setImageAlpha(0);
                    } else {
                        ViewCompat.setAlpha(countingImage, 0);
                    }
                    // Only a countdown that ran to its end starts playback.
                    if (!cancelled) {
                        startPlayback();
                    }
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                    frameIndex = -1;
                    if (android.os.Build.VERSION.SDK_INT > 15) {
                        countingImage.setImageAlpha(0);
                    } else {
                        ViewCompat.setAlpha(countingImage, 0);
                    }
                    // A cancel hides the image as well as clearing it.
                    countingImage.setVisibility( View.GONE);
                    cancelled = true;
                }
            });
            // The field is assigned here; the local above shares the field's name.
            this.countAnimator = tmp;
        }
        return countAnimator;
    }

    @Override
    public void onClick(View v) {
        // timeCheckerView is the settings entry that shows the time checker and closes the
        // settings popup.
        if (v == timeCheckerView) {
            timeChecker.setVisibility(View.VISIBLE);
            hidePopup(settingsPopup);
        } else if (v == selectorContainer) {
            selectorContainer.setVisibility(View.GONE);
        } else if (v == sixLineButton) {
            selectorContainer.setVisibility(View.GONE);
        } else if (v == gameButton) {
            selectorContainer.setVisibility(View.GONE);
            // The game screen starts only if no latency check was launched instead, and this
            // screen closes in either case.
            if (!GameNoviceGuideActivity.launchLatencyCheckIfNeeded(this, proInfor)) {
                startActivity(new Intent(this,
                        GuitarGameActivity.class).putExtra(
                        "key_guitar_pro_infor", proInfor));
            }
            finish();
        } else if (v == selectorCheck) {
            timeChecker.setVisibility(View.GONE);
            selectorContainer.setVisibility(View.VISIBLE);
        } else if (v == tunerButton) {
            selectorContainer.setVisibility(View.GONE);
            startActivity(new Intent(this,
                    ToolTunerActivity.class).putExtra(
                    "orientation", false));
        } else if (v == backButton) {
            finish();
        } else if (v == resetCheck) {
            // Reset does nothing while the guide shows. The click's own toggle is undone so the
            // box behaves as a button.
            if (!guideShowing) {
                resetCheck.setChecked(!resetCheck.isChecked());
                restartPlayback();
            }
        }
    }

    private void onPauseHook() {

    }

    private void onResumeHook() {

    }

    private void onStopHook() {

    }

    private void onFinishHook() {

    }

    @Override
    public void finish() {
        // The engine is released only once; finished then makes the other MIDI paths skip their
        // calls.
        if (!finished) {
            EvtaTia.midiStop();
            EvtaTia.midiRelease();
            finished = true;
        }

        // The beat listener is detached and the view released before popups and the dialog close.
        proSixlineView.setOnBeatStatusReceiveListenerByPlayMode(null);
        proSixlineView.release();
        loadingDialog.dismiss();
        hidePopup(speedPopup);
        hidePopup(settingsPopup);
        hidePopup(tracksPopup);
        super.finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == orientationCheck) {
            // Each toggle requests a fixed orientation: landscape when checked, portrait
            // otherwise.
            setRequestedOrientation(isChecked ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (buttonView == playCheck) {
            // During the guide the play box changes state but nothing else happens.
            if (!guideShowing) {
                if (isChecked) {
                    bottomCheckboxes.setVisibility(View.GONE);
                    toggleCountdownOrPlay();
                } else {
                    stopPlayback();
                }
            }
        } else if (buttonView == metronomeCheck) {
            // The four popups exclude each other: opening one unchecks the other toggles and hides
            // their windows.
            if (isChecked) {
                tracksCheck.setChecked(false);
                settingsCheck.setChecked(false);
                bottomModeCheck.setChecked(false);
                hidePopup(settingsPopup);
                hidePopup(tracksPopup);
                hidePopup(modePopup);
                showPopupAt(buttonView, speedPopup);
            } else {
                hidePopup(speedPopup);
            }
        } else if (buttonView == tracksCheck) {
            if (isChecked) {
                metronomeCheck.setChecked(false);
                settingsCheck.setChecked(false);
                bottomModeCheck.setChecked(false);
                hidePopup(settingsPopup);
                hidePopup(speedPopup);
                hidePopup(modePopup);
                showPopupAt(buttonView, tracksPopup);
            } else {
                hidePopup(tracksPopup);
            }
        } else if (buttonView == bottomModeCheck) {
            if (isChecked) {
                metronomeCheck.setChecked(false);
                tracksCheck.setChecked(false);
                settingsCheck.setChecked(false);
                hidePopup(tracksPopup);
                hidePopup(speedPopup);
                hidePopup(settingsPopup);
                showPopupAt(buttonView, modePopup);
            } else {
                hidePopup(modePopup);
            }
        } else if (buttonView == settingsCheck) {
            if (isChecked) {
                metronomeCheck.setChecked(false);
                tracksCheck.setChecked(false);
                bottomModeCheck.setChecked(false);
                hidePopup(tracksPopup);
                hidePopup(speedPopup);
                hidePopup(modePopup);
                showPopupAt(buttonView, settingsPopup);
            } else {
                hidePopup(settingsPopup);
            }
        } else if (buttonView == testModeRadio || buttonView == listenerModeRadio ||
                buttonView == commentModeRadio) {
            // The practice radio maps to stepping when the saved step default is on, and to
            // practice otherwise.
            setPlayMode(buttonView == listenerModeRadio ? PlayMode.MODE_LISTENR :
                    buttonView == commentModeRadio ? PlayMode.MODE_SCORE : AppSettings.isOpenStepDefault() ?
                            PlayMode.MODE_STEPPING : PlayMode.MODE_PRACTICE);
            settingsCheck.setChecked(false);
            metronomeCheck.setChecked(false);
            tracksCheck.setChecked(false);
            bottomModeCheck.setChecked(false);
            hidePopup(settingsPopup);
            hidePopup(tracksPopup);
            hidePopup(speedPopup);
            hidePopup(modePopup);
        } else if (buttonView == metronomeSettingCheck ||
                buttonView == timeBackCountCheck || buttonView == onlyChordNameCheck ||
                buttonView == autoRecordCheck || buttonView == practiceModeCheck ||
                buttonView == stepModeCheck || buttonView == autoRecordCheck) {
            // Any settings box saves all seven values together.
            AppSettings.saveGameDefaults(metronomeSettingCheck.isChecked(),
                    timeBackCountCheck.isChecked(),
                    practiceModeCheck.isChecked(),
                    autoRecordCheck.isChecked(),
                    numberedNotationCheck.isChecked(),
                    onlyChordNameCheck.isChecked(),
                    stepModeCheck.isChecked());
            if (buttonView == metronomeSettingCheck) {
                // The metronome setting changes the extra entry in the track list and reads the
                // new sound states. If playing, playback restarts so they apply, and the play box
                // is set with its listener detached.
                wasPlaying = isPlaying();
                tracksAdapter.setExtraUnchecked(isChecked);
                trackSoundStates = tracksAdapter.getSoundSelection();
                wasPlaying = isPlaying();
                if (wasPlaying) {
                    stopPlayback();
                    startPlayback();
                    playCheck.setOnCheckedChangeListener(null);
                    playCheck.setChecked(true);
                    playCheck.setOnCheckedChangeListener(this);
                }
            } else if (buttonView == stepModeCheck) {
                // The step box reads the value just saved and switches between stepping and
                // practice; setPlayMode then restarts playback.
                setPlayMode(AppSettings.isOpenStepDefault() ?
                        PlayMode.MODE_STEPPING : PlayMode.MODE_PRACTICE);
            } else if (buttonView == onlyChordNameCheck) {
                // Redraws the view with the current track, passing -1 instead of the melody when
                // numbered notation is off.
                proSixlineView
                        .doInit(
                                song,
                                trackIndex,
                                numberedNotationCheck
                                        .isChecked() ? proInfor
                                        .getMelody() : -1);
            }
        } else if (buttonView == numberedNotationCheck) {
            changeTracks(song, trackIndex, proInfor.getMelody());
        } else if (buttonView == repeatCheck) {
            // A repeat change cancels any countdown and stops playback. A new loop starts as one
            // measure, the one currently selected.
            getCountAnimator().cancel();
            stopPlayback();
            if (isChecked) {
                repeatStart = getSelectedMeasureIndex();
                repeatEnd = getSelectedMeasureIndex();
                openRepeatMode(repeatStart, repeatEnd);
            } else {
                closeRepeatMode();
            }
        }
    }

    /**
     * 模式选择，如果不是得分模式，则可以自由选择弹奏轨道
     *
     * @param playMode
     */
    public void setPlayMode(PlayMode playMode) {
        // Applies a mode and starts over: repeat off, speed back to 1, controls enabled per mode
        // and the track selection read again. The view is restarted and results cleared, then the
        // countdown or playback begins.
        this.playMode = playMode;
        onStopHook();
        repeatEnabled = false;
        proSixlineView.setProBeatSelectable(playMode != PlayMode.MODE_SCORE);
        proSixlineView.setOnBeatStatusReceiveListenerByPlayMode(this
                .playMode);
        getCountAnimator().cancel();
        // The radios are synced with listeners detached; otherwise setting them would call
        // setPlayMode again.
        setListenersEnabled(false);
        listenerModeRadio.setChecked( PlayMode.MODE_LISTENR == playMode);
        // Stepping shares the practice radio.
        testModeRadio.setChecked(PlayMode.MODE_PRACTICE == playMode ||
                PlayMode.MODE_STEPPING == playMode);
        commentModeRadio.setChecked(PlayMode.MODE_SCORE == playMode);
        repeatCheck.setChecked(false);
        setListenersEnabled(true);
        if (speed != 1) {
            speed = 1;
            proSixlineView.setSpeed(speed);
        }
        speedSeekBar
                .setProgress((int) ((speed - 0.2f) * speedSeekBar.getMax() / 1.3f));
        speedValueText.setText(new DecimalFormat("0.0").format(speed) + "x");

        autoRecordCheck.setEnabled(playMode == PlayMode.MODE_SCORE);
        metronomeSettingCheck.setEnabled(playMode != PlayMode.MODE_LISTENR);
        stepModeCheck.setEnabled(playMode == PlayMode.MODE_PRACTICE || playMode == PlayMode.MODE_STEPPING);
        repeatCheck.setEnabled(playMode == PlayMode.MODE_PRACTICE || playMode == PlayMode.MODE_STEPPING);
        metronomeCheck.setEnabled(playMode == PlayMode.MODE_PRACTICE || playMode == PlayMode.MODE_STEPPING);
        tracksCheck.setEnabled(playMode != PlayMode.MODE_SCORE);
        tracksAdapter.setSingleSelect(playMode != PlayMode.MODE_LISTENR);
        tracksAdapter.setLimitSelection(playMode != PlayMode.MODE_SCORE);
        trackSoundStates = tracksAdapter.getTrackSelection();
        trackIndex = tracksAdapter.getSelectedPosition();
        // proInfor stores a one-based track, so selected position 0 gives track 1.
        proInfor.setTrack(trackIndex + 1);
        tracksAdapter.applySelection(trackSoundStates);
        tracksAdapter.notifyDataSetChanged();
        proSixlineView.doRestart();
        proSixlineView.clearResult();
        // Changing mode starts playing straight away if the song is ready.
        toggleCountdownOrPlay();
    }

    public void loadSong(Song song, int trackIndex, int melody) {
        // -1 replaces the melody when numbered notation is off, and the view receives that value.
        int selectMelody = numberedNotationCheck.isChecked() ? melody : -1;
        showGuide();
        UnitShapeMananger.clearUnitShapes();

        // 关闭按钮设置
        setListenersEnabled(false);

        // 加载时速度设置
        proSixlineView.setSpeed(speed);

        proSixlineView.doInit(song, trackIndex, selectMelody);

        speedSeekBar
                .setProgress((int) ((speed - 0.2f) * speedSeekBar.getMax() / 1.3f));
        speedValueText.setText(new DecimalFormat("0.0").format(speed) + "x");
        // Reapplies a repeat range that was active before a reload.
        repeatCheck.setChecked(repeatEnabled);
        if (repeatEnabled) {
            proSixlineView.openRepeatMode(repeatStart, repeatEnd);
        }
        // Seeks to playingTime, which is 0 on the first load and the saved position after
        // rotation.
        proSixlineView.searchPlayBeatIndexByTime(playingTime);
        proSixlineView.setStateInforToView();
        proSixlineView.scrollToPlayingBeat();

        // 开启按钮设置
        setListenersEnabled(true);

        // The controls work from here on, and a reload that captured wasPlaying resumes playback.
        ready = true;
        if (wasPlaying) {
            startPlayback();
        }
    }

    public void startPlayback() {
        // Ignored until loadSong has run.
        if (ready) {
            wasPlaying = false;
            playCheck.setOnCheckedChangeListener(null);
            playCheck.setChecked(true);
            playCheck.setOnCheckedChangeListener(this);
            bottomCheckboxes.setVisibility(View.GONE);
            // While playing, beats can be selected only in listen mode.
            proSixlineView.setProBeatSelectable(playMode == PlayMode.MODE_LISTENR);
            // Mutes are applied before MIDI starts at the current position plus the lead time.
            applyTrackMute(trackSoundStates);
            EvtaTia.midiStartAtTime(playbackStartSeconds());
            onFinishHook();
            // Stepping mode plays through the view step by step; all other modes play straight on.
            if (playMode == PlayMode.MODE_STEPPING) {
                proSixlineView.doPlayStep();
            } else {
                proSixlineView.doPlayKeepGoing();
            }
        }
    }

    public void stopPlayback() {
        // Cancelling the countdown means it cannot start playback after this stop.
        getCountAnimator().cancel();
        playCheck.setOnCheckedChangeListener(null);
        playCheck.setChecked(false);
        playCheck.setOnCheckedChangeListener(this);
        bottomCheckboxes.setVisibility(View.VISIBLE);

        if (!finished) {
            EvtaTia.midiStop();
        }
        proSixlineView.doStop();
        proSixlineView.setProBeatSelectable(playMode != PlayMode.MODE_SCORE);
        onStopHook();
    }

    private void applyTrackMute(SparseBooleanArray sountState) {
        if (!finished) {
            // Walks every rendered track: a true entry mutes it, and anything else, or a null
            // state, turns it on.
            int trackc = song.getMusicScoreRender().trackRenderArr.length;
            for (int i = 0; i < trackc; ++i) {
                if (sountState != null && sountState.get(i)) {
                    EvtaTia.midiTurnOffTrack(i);
                } else {
                    EvtaTia.midiTurnOnTrack(i);
                }
            }
        }
    }

    private void restartPlayback() {
        // Unchecking repeat runs the repeat box's own handler, which stops playback and closes
        // repeat mode when it was on.
        playCheck.setOnCheckedChangeListener(null);
        repeatCheck.setChecked(false);
        playCheck.setOnCheckedChangeListener(this);

        playCheck.setOnCheckedChangeListener(null);
        playCheck.setChecked(true);
        playCheck.setOnCheckedChangeListener(this);
        proSixlineView.doRestart();
        proSixlineView.clearResult();

        repeatEnabled = false;
        // Speed returns to 1 in the engine, the view and the seek bar before the countdown or
        // playback restarts from the beginning.
        speed = 1;
        EvtaTia.midiChangeSpeed(speed);
        proSixlineView.doChangeSpeed(speed);
        speedSeekBar
                .setProgress((int) ((speed - 0.2f) * speedSeekBar.getMax() / 1.3f));
        speedValueText.setText(new DecimalFormat("0.0").format(speed) + "x");
        EvtaTia.midiStop();
        bottomCheckboxes.setVisibility(View.GONE);
        toggleCountdownOrPlay();
    }

    public void changeSpeed(float speed) {
        Log.e("doChangeSpeed", "Java speed = " + speed);
        // Uses the field speed, which the seek bar listener sets before calling. When playing,
        // playback stops, the new speed goes to the engine and the view, and playback restarts.
        if (wasPlaying) {
            stopPlayback();
            EvtaTia.midiChangeSpeed(this.speed);
            proSixlineView.doChangeSpeed(this.speed);
            startPlayback();
        } else {
            EvtaTia.midiChangeSpeed(this.speed);
            proSixlineView.doChangeSpeed(this.speed);
        }
    }

    public void changeTracks(Song song, int trackIndex, int melody) {
        // Stores the track and redraws the view without parsing the song again.
        this.trackIndex = trackIndex;

        proSixlineView.doChangeTracksOrChangeShowState(song, trackIndex,
                numberedNotationCheck.isChecked() ? melody : -1);
    }

    public int getSelectedMeasureIndex() {
        return proSixlineView.getCurrentSelectedMeaureIndex();
    }

    /**
     * Clears the flag and the box, closes the loop in the view, cancels any countdown and stops
     * the view.
     */
    public void closeRepeatMode() {
        repeatEnabled = false;
        repeatCheck.setChecked(repeatEnabled);

        proSixlineView.closeRepeatMode();
        getCountAnimator().cancel();
        proSixlineView.doStop();
    }

    public void openRepeatMode(int repeatStart, int repeatEnd) {
        repeatEnabled = true;
        repeatCheck.setChecked(repeatEnabled);

        getCountAnimator().cancel();
        proSixlineView.doStop();
        proSixlineView.openRepeatMode(repeatStart, repeatEnd);
    }

    public long getTotalTime() {
        return proSixlineView.getTotalTime();
    }

    public double getPlayingTime() {
        return proSixlineView.getPlayingTime();
    }

    public boolean isPlaying() {
        // False before the view exists.
        return proSixlineView != null && proSixlineView.isPlaying();
    }

    @Override
    public void onRepeat(ProSixlineBaseView proSixlineBaseView, boolean isOutOfRepeatTime) {
        // Each pass of the loop goes back through the countdown when that setting is on.
        toggleCountdownOrPlay();
    }

    @Override
    public void onPlayStop(ProSixlineBaseView proSixlineBaseView, int playingTick, int playingBeatIndex, boolean playEnd) {
        // The view stopped by itself, so the play box, bottom bar, beat selection and engine are
        // brought back in line.
        playCheck.setOnCheckedChangeListener(null);
        playCheck.setChecked(false);
        playCheck.setOnCheckedChangeListener(this);

        bottomCheckboxes.setVisibility(View.VISIBLE);
        proSixlineView.setProBeatSelectable(playMode != PlayMode.MODE_SCORE);
        getCountAnimator().cancel();
        if (!finished) {
            EvtaTia.midiStop();
        }
    }

    @Override
    public void showScoreResult(ProSixlineBaseView proSixlineBaseView, List<ReplayScoreEntity.ScoreStatus> scoreStatusList, ScoreResult scoreResult) {
        // The view's per-beat statuses and totals go straight to upload, in every mode.
        uploadScore(scoreStatusList, scoreResult);
    }

    @Override
    public void onStepStart(int stepIndex) {
        // A step starts MIDI at the current position, with no lead time.
        EvtaTia
                .midiStartAtTime(Math.round(getPlayingTime()) / 1000f);
    }

    @Override
    public void onStepTimeOut(int stepIndex) {
        if (!finished) {
            EvtaTia.midiStop();
        }
    }

    /**
     * 1000 runs loadRemoteConfig and 1001 finishes loading.
     */
    private static final int HANDLER_LOAD_REMOTE_CONFIG = 1000;
    private static final int HANDLER_POST_REMOTE_CONFIG = HANDLER_LOAD_REMOTE_CONFIG + 1;
    /**
     * Created with the activity on the main thread, so messages from the parse worker are handled
     * there.
     */
    private MessageHandler messageHandler = new MessageHandler();

    class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after onDestroy are dropped.
            if (!isDestroyed()) {
                switch (msg.what) {
                    case HANDLER_LOAD_REMOTE_CONFIG: {
                        loadRemoteConfig();
                        break;
                    }
                    case HANDLER_POST_REMOTE_CONFIG: {
                        // Last step of the chain: the tracks list gets the song, loadSong builds
                        // the view and sets ready, and the loading dialog closes.
                        refreshTracksAdapter();
                        loadSong(song, trackIndex, proInfor.getMelody());
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }

    }

}
