/*
 * Runs a guitar play-along game on top of a native rendering and audio layer. It reuses a cached
 * score file or downloads it, parses it on a background thread, fetches scoring rules from the
 * server and waits for the native engine to report that it has started. Each of these completions
 * calls checkAndActionState, which acts as the gate: when all of them are ready it pushes the
 * file, mode and rules to the native side on the GL thread and reveals the player. Bottom toggles
 * and popup windows drive playback, countdown, recording, repeat ranges, speed, capo offset and
 * track choice. Native callbacks and a 100 ms timer feed scores back through GameHandler on the
 * main thread, and the end of play sends the score for ranking and opens a result screen.
 */
package me.evtatia.app.ui.activity.game;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrabex.juce.JuceActivity;
import com.jalrabex.juce.JuceJNIHelper;
import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;

import fileselector.files.AccessChecker;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.AppSettings;
import me.evtatia.app.util.TimeUtil;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.PreferenceHelper;
import me.evtatia.app.util.DialogUtil;
import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.util2.ScreenMetrics;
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
import me.evtatia.app.player.decorate.multipleRows.PlayMode;
import me.evtatia.app.player.parse.Song;
import me.evtatia.app.player.parse.render.TrackRender;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.ui.dialog.RemindDialog;
import me.evtatia.app.ui.activity.FeedDetailActivity;
import me.evtatia.app.ui.activity.SplashActivity;
import me.evtatia.app.ui.activity.tool.ToolTunerActivity;
import me.evtatia.app.ui.adapter.PopListAdapter;
import me.evtatia.app.ui.widget.FresherView;
import me.evtatia.app.ui.widget.RoundRectWithArrow;
import me.evtatia.app.utils.MessageFile;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.GamePlayerContainer;

import org.cocos2dx.cpp.JniTestHelper;
import org.cocos2dx.cpp.NativeInterfaceHelper;
import org.cocos2dx.lib.Cocos2dxHelper;
import me.evtatia.app.utils.Md5;

/**
 * Implements all its listener interfaces itself, so onCheckedChanged and onClick each dispatch on
 * which view fired. listensAddOrClear attaches this instance to many controls, or detaches it from
 * them, in one call.
 */
public class GuitarGameActivity extends JuceActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
		PopListAdapter.TrackChangeListener,
		GamePlayerContainer.OnPlayOrPauseListener {
	/**
	 * Message codes handled by GameHandler. TAG_TRY_TO_LOAD_TRACKS comes from the parser thread
	 * after a successful parse. TAG_TRY_TO_DISSMISSING_PROGRESS_DIALOG_AND_PREPARE comes from the
	 * rules request and the native init callback, and it re-runs the readiness gate.
	 */
	private static final int TAG_TRY_TO_LOAD_TRACKS = 2000;
	private static final int TAG_TRY_TO_DISSMISSING_PROGRESS_DIALOG_AND_PREPARE = 2001;
	public static final int SHOW_DIALOG = 1;
	/**
	 * Posted when parsing yields no song; the handler then dismisses the loading dialog and shows
	 * a toast, and the gate stays closed.
	 */
	private static final int TAG_SONG_FAILED = 2002;
	/**
	 * Posted from the GL thread after the path is set, so the total duration is read and shown
	 * once the native side holds the file.
	 */
	private static final int TAG_PATH_SET_TOTAL_TIME_INFOR = 1008;
	/**
	 * Posted 500 ms after the native playEnd callback.
	 */
	private static final int TAG_END_CALL_BACK = 1009;
	/**
	 * Carries the recorded time in arg1, the score in arg2 and the multiplier text in obj.
	 */
	private static final int TAG_UPDATE_INFO = 1010;
	/**
	 * Rebuilt in doPlay from the per-beat statuses of the replay entity and handed to the native
	 * replay call.
	 */
	private static float[] beatStatusList;
	/**
	 * Created on the main thread during construction, so messages from the parser thread, the
	 * score timer and native callbacks are all handled on the main thread.
	 */
	private GameHandler handler = new GameHandler();
	static {
		// Native libraries load once, when the class initialises, which is before any native
		// helper call in onCreate.
		System.loadLibrary("AudioAnalyze");
		System.loadLibrary("evtatia");
		System.loadLibrary("juce_jni");
	}
	private LoadingDialog mProgressDialog;
	private Button backBtn;
	private TextView modeText;
	/**
	 * Cleared while a ranking request is in flight and set again when it answers.
	 * checkAndActionState reveals the player and resumes only while this is true.
	 */
	private boolean isResultRequested = true;

	// bottom viewing controlling
	private View bottomContainer;
	private CheckBox bottomCheckMode;
	private CheckBox bottomCheckSpeed;
	private CheckBox bottomCheckRepeat;
	private CheckBox bottomCheckTracks;
	private CheckBox bottomCheckSettings;
	private CheckBox bottomCheckReset;
	private CheckBox bottomCheckSelector;

	private GamePlayerContainer playerContainer;
	private PlayMode gameMode;
	/**
	 * Countdown frames in display order. Their count sets the animator's repeat count, so three
	 * entries give three one-second passes.
	 */
	private final int[] resImages = new int[] { R.drawable.count_time_back3,
			R.drawable.count_time_back2, R.drawable.count_time_back1 };
	private ObjectAnimator countAnim;
	private ImageView countingImage;
	private ListView tracksContainer;
	private PopListAdapter popAdapter;
	private PopupWindow popupWindowRepeat;
	private PopupWindow popupWindowPlaySpeed;
	private PopupWindow popupMode;
	private TextView scoreTotalText;
	private PopupWindow popupWindowSettings;
	private PopupWindow popupWindowTracks;
	private RadioButton radioModeListen;
	private RadioButton radioModePratice;
	private RadioButton radioModeScore;
	private RadioButton radioModeStepping;
	private CheckBox checkSettingsMetronome;
	private CheckBox checkSettingsChordName;
	private CheckBox checkSettingsTimeBackCount;
	private CheckBox checkSettingsPracticeMode;
	private CheckBox checkSettingsAutoRecord;
	private CheckBox checkSettingsOpenStep;
	private CheckBox checkSettingsNumberedNotation;

	// capo, repeat, speed
	private TextView startMeasureIndexAddBtn;
	private TextView startMeasureIndexMinusBtn;
	private TextView endMeasureIndexAddBtn;
	private TextView endMeasureIndexMinusBtn;
	private TextView startMeasureIndexTextView;
	private TextView endMeasureIndexTextView;
	/**
	 * Fret offset the user adds to the track's own capo. setGameMode resets it to 0, and setCapo
	 * keeps it between minDownUp and maxDonwUp by disabling the buttons at the bounds.
	 */
	private int updownCapoValue;
	private TextView downCapoBtn;
	private TextView upCapoBtn;
	private TextView capeText;
	private TextView checkSetingUpDownCapo;
	/**
	 * Bounds for updownCapoValue. Both are 0 until a song parses, and the parser then sets them to
	 * 0 and 8.
	 */
	private int minDownUp;
	private int maxDonwUp;
	private View selectorsContainer;
	private Button sixLineSelectorBtn;
	private View fingerView;
	private TextView scoreResultText;
	private TextView scoreSpeedText;
	private CheckBox repeatOpenAndCloseBtn;
	private Button gameSelectorBtn;
	private Button tunerSelectorBtn;
	private FresherView fresherView;
	private boolean isFresher;
	/**
	 * True when the last repeat edit moved the end index. doPlayOrPause then starts playback at
	 * once instead of counting down.
	 */
	private boolean guitarRepeatLastPosition;
	/**
	 * Speed under the seek bar thumb. It is written while dragging and applied only when the drag
	 * ends.
	 */
	private float changingSpeed;
	private SeekBar speedSeekBar;
	private TextView speedValueText;
	private GuitarProInfor guitarProInfor;
	private View updownCapoContainer;
	private boolean guitarIsRepeatOpen;
	private boolean guitarNeedPlay;
	/**
	 * Zero-based index of the track on screen; guitarProInfor stores this value plus one.
	 */
	private int guitarTrackIndex;
	/**
	 * Playback speed factor in the range 0.2 to 1.5 that the seek bar mapping produces;
	 * setGameMode returns it to 1.0.
	 */
	private float guitarSpeed = 1.0f;
	private int guitarRepeatStartIndex;
	private int guitarRepeatEndIndex;
	/**
	 * Per-track sound selection passed to setMidiTracks on each play. Tracks whose entry is true
	 * are turned off there.
	 */
	private SparseBooleanArray guitarSelected;
	private SparseBooleanArray guitarLastSelected;
	/**
	 * Current tutorial step. It is stored per activity class, so an interrupted tutorial resumes
	 * at the same step.
	 */
	private int fresherStep;
	private View uiControllContainer;
	/**
	 * Set in onDestroy and returned by the isDestroyed override. Once it is set, GameHandler drops
	 * every message.
	 */
	private boolean isDestroyed = false;
	/**
	 * True while the countdown animation runs, so isPlaying treats counting as playing.
	 */
	private boolean isCounting = false;
	private static final int REPLAY_TYPE = 1;
	private boolean isProFileTryToGet;
	private TextView recordTimeText;
	private CheckBox recordCB;
	private Timer mTimer;
	/**
	 * Playback position in milliseconds, taken when recording starts and raised by 100 on each
	 * timer tick. It is shown as the recorded time.
	 */
	private long recordedTime = 0l;
	private boolean isRulesGeted;
	/**
	 * Every native score update is appended here. Its size becomes the beat count of the replay
	 * entity, and doRestart empties it.
	 */
	private List<ScoreResult> scoreResults = new ArrayList<ScoreResult>();
	/**
	 * Static, so newReplayInstance can hand an entity to the instance that starts next.
	 * getPlayRankingByResult overwrites its fields after each game.
	 */
	private static ReplayScoreEntity replayEntity = new ReplayScoreEntity();
	private TextView scoreCount;
	private TextView recordTotalTimeText;
	private RemindDialog recordSettingRemindDialog;
	/**
	 * Static and shared by all instances. It starts true and is cleared by the native onInitFinish
	 * callback, or in onCreate when isCocosReady returns false. While it is true it blocks popups,
	 * playback and the readiness gate.
	 */
	private static boolean cocos2dNeedInited = true;
	private String filePath;
	private Song song;
	private TextView capeValueTv;
	/**
	 * Latched once true, so the native setup posted in checkAndActionState runs only once per
	 * instance.
	 */
	private boolean allPrepared = false;
	private int defaultCapo;
	private int evtatiaCapo;
	private StartExpression startExpression;
	/**
	 * Default scoring tables passed to NativeInterfaceHelper.setRules. getRules first replaces
	 * them with arrays held by the application, then with those from the server response. Because
	 * they are static, a replacement outlives this instance.
	 */
	private static int[][] point = new int[][] { { 1, 3, 2, 4, 6 },
			{ 1, 5, 3, 6, 9 }, { 1, 10, 4, 8, 12 }, { 2, 3, 3, 6, 9 },
			{ 2, 5, 5, 10, 15 }, { 2, 10, 10, 20, 30 } };
	private static int[] rule = new int[] { 1, 2, 3 };
	/**
	 * Level table passed to ScoreResult.measure in onResultCreated. Its rows mix numeric strings
	 * with level letters, and those letters decide the GameEvent flag in getPlayRankingByResult.
	 */
	private static String[][] level = new String[][] { { "0.9", "1", "A", "0.6", "A+" },
			{ "0.7", "0.8", "C", "0.6", "C+" }, { "0.8", "0.9", "B", "0.6", "B+" },
			{ "0.4", "0.6", "E" }, { "0.6", "0.7", "D" }, { "0", "0.4", "F" } };
	/**
	 * Builds an intent that opens the game in replay mode. The entity travels through a static
	 * field rather than the intent, so the last call made before the activity starts decides which
	 * entity that activity uses.
	 */
	public static Intent newReplayInstance(Context context,
			ReplayScoreEntity replayEntity, GuitarProInfor guitarProInfor) {
		Intent intent = new Intent(context, GuitarGameActivity.class);
		intent.putExtra("type", REPLAY_TYPE);
		intent.putExtra("key_guitar_pro_infor", guitarProInfor);
		GuitarGameActivity.replayEntity = replayEntity;
		return intent;
	}

	/**
	 * Lets other screens ask whether the native engine still needs to start.
	 */
	public static boolean isCocos2dNeedInited(){
		return cocos2dNeedInited;
	}
	/**
	 * Combines the fullscreen and hidden-navigation flags. API 19 and later also get sticky
	 * immersive mode, and older versions get low-profile instead.
	 */
	public void hideNavigation() {
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		if (Build.VERSION.SDK_INT >= 19) {
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}

	/**
	 * Order matters here. The fresher flag, the GuitarProInfor from the intent and the starting
	 * mode are read before super.onCreate. initView runs after it and reads all three. The intent
	 * must carry key_guitar_pro_infor, because initView reads its top points right away.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		initRecordCheckInfo();
		// When a measured audio latency is stored, half of it becomes the audio layer's delay; a
		// stored value of 120 gives a delay of 60.
		if (PreferenceHelper.getInstance().getBoolean(
				"is_audio_latency_exist")) {
			JuceJNIHelper
					.setDelayTime(PreferenceHelper.getInstance().getInt(
							"audio_latency_value") / 2);
		}
		this.sendBroadcast(new Intent("me.evtatia.app.service.ACTION_PLAYSTATE_CLOSE"));
		// Keeps the screen on for as long as this window is shown.
		this.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (Build.VERSION.SDK_INT >= 11) {
		}
		// The user counts as new until the tutorial marks this class complete, and new users
		// always start in practice mode.
		isFresher = !AppSettings.hasPreference(getClass().getName());
		isDestroyed = false;
		guitarProInfor = (GuitarProInfor) getIntent().getSerializableExtra(
				"key_guitar_pro_infor");
		gameMode = isFresher ? PlayMode.MODE_PRACTICE
				: AppSettings.isPracticeModeDefault() ? PlayMode.MODE_PRACTICE
						: PlayMode.MODE_SCORE;
		super.onCreate(savedInstanceState);
		// A type of 1 marks a replay started through newReplayInstance; any other value means a
		// normal game.
		mType = getIntent().getIntExtra("type", 0);
		Cocos2dxHelper.setKeepScreenOn(true);
		initView();
		// Starts the file fetch and the rules request. Both finish asynchronously and report into
		// checkAndActionState.
		getProFile(guitarProInfor.getProUrl());
		getRules();
		JniTestHelper.setPackageName(getPackageName());

		// If the flag ends up false, the frame size is set here instead of waiting for
		// onInitFinish.
		cocos2dNeedInited &= FeedDetailActivity.isCocosReady();
		if (!cocos2dNeedInited) {
			NativeInterfaceHelper.setFrameSize(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight(), 0);
		}
		NativeInterfaceHelper
				.setInitFinish(new NativeInterfaceHelper.Cocos2dxInterface() {

					// Called when the native engine has started. It clears the shared flag, sets
					// the frame size and re-runs the readiness gate on the main thread through the
					// handler.
					@Override
					public void onInitFinish() {
						cocos2dNeedInited = false;
						NativeInterfaceHelper.setFrameSize(DisplayUtils.getScreenWidth(),
								DisplayUtils.getScreenHeight(), 0);
						handler.obtainMessage(
								TAG_TRY_TO_DISSMISSING_PROGRESS_DIALOG_AND_PREPARE)
								.sendToTarget();
					}

					// Collects each score update. The multiplier is curScore divided by curStatus,
					// or 1 when curStatus is 0, so curScore 30 with curStatus 10 shows "3x". Only
					// replay games push the update to the screen from here; normal games get it
					// from the timer in startUpdateScore.
					@Override
					public void updateGameScore(ScoreResult curScore) {
						if (curScore != null) {
							scoreResults.add(curScore);
							String times = String
									.valueOf((int) (curScore.curStatus == 0 ? 1
											: (curScore.curScore / curScore.curStatus)))
									+ "x";
							if (mType == REPLAY_TYPE) {
								handler.obtainMessage(TAG_UPDATE_INFO,
										(int) (recordedTime), curScore.score,
										times).sendToTarget();

							}
						}

					}

					// Waits 500 ms before GameHandler handles the end of play.
					@Override
					public void playEnd() {
						Message msg = handler.obtainMessage(TAG_END_CALL_BACK);
						handler.sendMessageDelayed(msg, 500);
					}
				});
		JniTestHelper.init(handler);
		NativeInterfaceHelper.init(handler);
	}

	/**
	 * Builds the dialog shown when the audio layer reports no microphone input; its right button
	 * opens the system settings. It then turns that input check on and registers a callback that
	 * pauses the game before showing the dialog. It runs first in onCreate, before any recording
	 * can start.
	 */
	private void initRecordCheckInfo() {
		recordSettingRemindDialog = new RemindDialog(this);
		recordSettingRemindDialog.setLeftText("返回");
		recordSettingRemindDialog.setRightText("去设置");
		recordSettingRemindDialog
				.setInfoText("未检测到麦克风声音录入,请检测是否开启录音权限.或者被第三方软件拦截");
		recordSettingRemindDialog
				.setRightClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AccessChecker.openSettings(GuitarGameActivity.this);
					}
				});
		JuceJNIHelper.setStartCheckVoice(true);
		JuceJNIHelper.setVoiceCheck(new JuceJNIHelper.IVoiceCheck() {

			@Override
			public void onNoVoiceCallback() {
				GuitarGameActivity.this.doPause();
				DialogUtil.showDialog(recordSettingRemindDialog);
			}

		});

	}

	/**
	 * A result code of 11001 from a started activity restarts the game; any other result is
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 11001:
			doRestart();
			break;
		default:
			break;
		}
	}

	/**
	 * Back first closes the screen selector if it is open, and only a later press finishes the
	 * activity. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (selectorsContainer.getVisibility() == View.VISIBLE) {
				selectorsContainer.setVisibility(View.GONE);
			} else {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	/**
	 * Stops and releases MIDI before finishing. As a result, every exit through finish shuts
	 * playback down, including back, a failed download and the switch to the six-line view.
	 */
	@Override
	public void finish() {
		NativeInterfaceHelper.midiStop();
		NativeInterfaceHelper.midiRelease();
		super.finish();
	}

	/**
	 * Leaving the screen pauses play, stops recording, closes repeat mode and dismisses all five
	 * popups, then re-runs the gate. The gate can resume play only while guitarNeedPlay is set,
	 * and doPause has just cleared it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		doPause();
		stopRecord();
		closeRepeatMode();
		dismissingPopuWindow(popupWindowRepeat);
		dismissingPopuWindow(popupWindowPlaySpeed);
		dismissingPopuWindow(popupMode);
		dismissingPopuWindow(popupWindowSettings);
		dismissingPopuWindow(popupWindowTracks);
		checkAndActionState();
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
	}

	/**
	 * For new users, shows the tutorial overlay at the stored step, disables four settings and
	 * registers one step for each bottom control plus the mode label and the score line. Returning
	 * users instead get the playing-time checker, shown only the first time. This runs on every
	 * pass through the open gate, so the steps and listeners are set again each time.
	 */
	private void loadFreshView() {
		if (isFresher) {
			fresherStep = AppSettings.getStepValue(getClass().getName());
			fresherView.setVisibility(View.VISIBLE);
			checkSettingsMetronome.setEnabled(!isFresher);
			checkSettingsTimeBackCount.setEnabled(!isFresher);
			checkSettingsPracticeMode.setEnabled(!isFresher);
			checkSettingsAutoRecord.setEnabled(!isFresher);
			fresherView.clearSteps();
			fresherView.addStep(false, "界面切换",
					"控制六线谱、游戏界面以及调音器界面之间的相互切换。", bottomCheckSelector);
			fresherView.addStep(false, "循环控制",
					"循环开关（评分模式下不可用），开启后可以点击加减号选择循环段落起始节点。",
					bottomCheckRepeat);
			fresherView.addStep(false, "速度控制",
					"通过拖拽控制条来调节曲谱播放速度（评分模式下不可用）。", bottomCheckSpeed);
			fresherView.addStep(false, "轨道控制",
					"选择切换显示不同轨道的曲谱，并可关闭/开启单个轨道声音。", bottomCheckTracks);
			fresherView.addStep(false, "设置菜单",
					"根据自己习惯设置节拍器、倒计时以及模式等。",
					bottomCheckSettings);
			fresherView
					.addStep(false, "重新开始", "点击即可从头再来播放。", bottomCheckReset);
			fresherView
					.addStep(false, "模式切换",
							"试听模式：可以播放，但不能识别弹奏；练习模式：可以识别以及控制速度等，但不能录音；评分模式：不可改变轨道和速度，必须一气呵成跟弹录制作品。",
							bottomCheckMode);
			fresherView.addStep(true, "状态提醒", "显示当前模式以及录音状态等。",
					modeText);
			fresherView.addStep(true, "得分数据",
					"分别是：当前得分倍数、当前得分和历史最高分。", scoreCount);
			fresherView.setStep(fresherStep);
			fresherView.refresh();
			fresherView.setOnFreshClickListener(new FresherView.StepClickListener() {
				@Override
				public void onStepClick(View[] views) {
					// A null array ends the tutorial at once. It marks the class complete, resets
					// the stored step, re-enables the play controls and switches to score mode.
					// Since isFresher is already false at that point, doCountOrPlay inside
					// setGameMode may count in or play.
					if (views == null) {
						AppSettings.markCompleted(GuitarGameActivity.this.getClass().getName());
						AppSettings.setStepValue(GuitarGameActivity.this.getClass().getName(), 0);
						isFresher = false;
						fresherView.finish();
						fresherView.setVisibility(View.GONE);
						countingImage.setVisibility(View.VISIBLE);
						countingImage.setOnClickListener(GuitarGameActivity.this);
						playerContainer.setOnPlayOrPauseListener(GuitarGameActivity.this);
						popAdapter.setSoundDisabled(false);
						guitarSelected = popAdapter.getSoundSelection();
						popAdapter.notifyDataSetChanged();
						checkSettingsMetronome.setEnabled(!isFresher);
						checkSettingsTimeBackCount.setEnabled(!isFresher);
						checkSettingsPracticeMode.setEnabled(!isFresher);
						checkSettingsAutoRecord.setEnabled(!isFresher);
						guitarNeedPlay = false;
						setGameMode(PlayMode.MODE_SCORE);
						guitarPlayTimeCheckView
								.setVisibility(AppSettings.isCheckTimeSet() ? View.GONE
										: View.VISIBLE);
						AppSettings.markCheckTimeSet();
					} else if (views[0] == fresherView) {
						fresherStep++;
						AppSettings.setStepValue(GuitarGameActivity.this.getClass().getName(),
								fresherStep);
						fresherView.setStep(fresherStep);
						fresherView.refresh();
						// The last step finishes the tutorial in the same way as the null case.
						if (fresherView.isLastStep()) {
							isFresher = false;
							guitarPlayTimeCheckView.setVisibility(AppSettings.isCheckTimeSet() ? View.GONE
									: View.VISIBLE);
							AppSettings.markCheckTimeSet();
							AppSettings
									.markCompleted(GuitarGameActivity.this
											.getClass().getName());
							AppSettings.setStepValue(
									GuitarGameActivity.this.getClass()
											.getName(), 0);
							playerContainer.setOnPlayOrPauseListener(GuitarGameActivity.this);
							fresherView.setVisibility(View.GONE);
							countingImage.setVisibility(View.VISIBLE);
							countingImage.setOnClickListener(GuitarGameActivity.this);
							popAdapter.setSoundDisabled(isFresher);
							popAdapter.notifyDataSetChanged();
							guitarSelected = popAdapter.getSoundSelection();
							checkSettingsMetronome.setEnabled(!isFresher);
							checkSettingsTimeBackCount.setEnabled(!isFresher);
							checkSettingsPracticeMode.setEnabled(!isFresher);
							checkSettingsAutoRecord.setEnabled(!isFresher);
							guitarNeedPlay = false;
							setGameMode(PlayMode.MODE_SCORE);
						} else if (fresherView.getCurrentItemView()[0] == bottomCheckReset) {
							guitarNeedPlay = false;
							setGameMode(PlayMode.MODE_SCORE);
						}
					} else if (views[0] == bottomCheckRepeat) {
						bottomCheckSpeed.setChecked(!bottomCheckSpeed
								.isChecked());
					} else if (views[0] == bottomCheckSelector) {
						guitarPlayTimeCheckView.setVisibility(View.GONE);
						selectorsContainer.setVisibility(View.VISIBLE);
					} else if (views[0] == bottomCheckSpeed) {
						bottomCheckSpeed.setChecked(!bottomCheckSpeed
								.isChecked());
					} else if (views[0] == bottomCheckTracks) {
						bottomCheckTracks.setChecked(!bottomCheckTracks
								.isChecked());
					} else if (views[0] == bottomCheckSettings) {
						bottomCheckSettings.setChecked(!bottomCheckSettings
								.isChecked());
					} else if (views[0] == bottomCheckMode) {
						bottomCheckMode.setChecked(!bottomCheckMode
								.isChecked());
					}

				}
			});
		} else {
			// Returning users see the playing-time checker only once, since the flag is stored
			// straight after.
			guitarPlayTimeCheckView.setVisibility(AppSettings.isCheckTimeSet() ? View.GONE
					: View.VISIBLE);
			AppSettings.markCheckTimeSet();
		}

	}

	/**
	 * Resolves the scoring tables in two stages. Arrays cached by the application replace the
	 * defaults at once, and a start request may then replace them again. Every answer, successful
	 * or not, sets isRulesGeted and re-runs the gate, so a failed request keeps the earlier tables
	 * without blocking the game.
	 */
	private void getRules() {
		point = EvtaTiaApplication.getPointsArray() != null ? EvtaTiaApplication.getPointsArray()
				: point;
		rule = EvtaTiaApplication.getRuleArray() != null ? EvtaTiaApplication
				.getRuleArray() : rule;
		level = EvtaTiaApplication.getLevelArray() != null ? EvtaTiaApplication
				.getLevelArray() : level;
		Api.getInstance().start("1", 0.0, 0.0,
				null, false, MessageObj.obtain(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// The body is parsed as Start, and its points, rule and level tables are
						// taken, only when arg1 is 0 and the application instance exists.
						if (msg.arg1 == 0
								&& EvtaTiaApplication.getInstance() != null) {
							Start response = (Start) Api
									.isHttpResponseSuccess(
											SplashActivity.current,
											Start.class, msg);
							if (response != null) {
								startExpression = response.getExpression();
								point = startExpression.getPoints();
								rule = startExpression.getRule();
								level = startExpression.getLevel();
							}
						} else {
							Api.isHttpResponseSuccess(
									SplashActivity.current,
									SearchHots.class, msg);
						}
						isRulesGeted = true;
						handler.obtainMessage(
								TAG_TRY_TO_DISSMISSING_PROGRESS_DIALOG_AND_PREPARE)
								.sendToTarget();
					}

				}, false));

	}

	/**
	 * Fills the static replay entity from the song, the GuitarProInfor and the collected score
	 * list, then posts the result for ranking. result is null outside score mode; the request
	 * still runs, but the score field keeps its old value. isResultRequested stays false until the
	 * response arrives, which keeps checkAndActionState from resuming. A response counts as
	 * successful only when arg1, arg2 and what are all 1. On any other response the result screen
	 * still opens when showProgress is set, just without ranking data.
	 */
	private void getPlayRankingByResult(final ScoreResult result,
			final boolean showProgress) {
		isResultRequested = false;
		if (result != null && showProgress) {
			mProgressDialog.show();
			mProgressDialog.setMessage("排名获取中...");
		}
		if (replayEntity == null) {
			replayEntity = new ReplayScoreEntity();
		}
		replayEntity.beats = scoreResults.size();
		replayEntity.bgt_url = guitarProInfor.getProUrl();
		replayEntity.melody = guitarProInfor.getMelody();
		replayEntity.mtype = "bgt";
		replayEntity.start = 0;
		replayEntity.stop = (int) getTotalTime();
		replayEntity.partlist = guitarProInfor.getPartlist();
		replayEntity.track = guitarProInfor.getTrack();
		replayEntity.tracks = guitarProInfor.getTracks();
		replayEntity.chord_stype = guitarProInfor.getChord_stype();
		replayEntity.pattern = gameMode.type;
		if (result != null) {
			replayEntity.score = result.score;
		}
		replayEntity.tempo = song.getMusicScore().getTempo();
		replayEntity.diff = guitarProInfor.getDiff();
		replayEntity.type = guitarProInfor.getType();
		replayEntity.scoreList.clear();
		if (!ListUtils.isEmpty(scoreResults)) {
			for (ScoreResult scoreResult : scoreResults) {
				replayEntity.scoreList
						.add(ReplayScoreEntity.ScoreStatus
								.initFromScoreResult(scoreResult));
			}
		}
		final int pattern = gameMode.type;
		final int tempo = song.getMusicScore().getTempo();
		// Total time is in milliseconds, so integer division gives whole seconds: 95400 becomes
		// 95.
		final long time = getTotalTime() / 1000;
		Api.getInstance()
				.getGamePlayResult(
						result,
						guitarProInfor,
						tempo,
						time,
						pattern,
						MessageObj.obtain(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								if (msg.arg1 != 1
										|| msg.arg2 != 1
										|| msg.what != 1) {
									isResultRequested = true;
									checkAndActionState();
									if (showProgress) {
										gotoResultDialog(result, tempo, time,
												null);
									}
								} else {
									isResultRequested = true;
									// A passed result posts a score event named after this class.
									if (result != null && result.state) {
										EvtaTiaApplication.getEventBus().post(
												new AppScoreEvent(getClass()
														.getName()));
									}
									checkAndActionState();
									if (showProgress) {
										APIData response = (APIData) Api
												.isHttpResponseSuccess(
														new TypeToken<APIData<PlayResult>>() {
														}.getType(), msg);
										if (response != null) {
											if (response.result == 1) {
												PlayResult playResult = (PlayResult) response
														.getData();
												gotoResultDialog(result, tempo,
														time, playResult);
												// The flag is true when the server asks for an
												// unlock prompt, or when the level string contains
												// A, B, C or D. So "B+" qualifies while "E" and "F"
												// do not, and a null result relies on the server
												// flag alone.
												GameEvent gameEvent = new GameEvent(
														playResult
																.isUnlock_prompt()
																|| (result != null && (result.level
																		.contains("A")
																|| result.level
																		.contains("B")
																|| result.level
																		.contains("C")
																|| result.level
																		.contains("D"))));
												EvtaTiaApplication.getEventBus()
														.post(gameEvent);
											} else {
												ToastUtil.showToast(response.desc);
											}
										}
									}
								}
							}
						}, 1, 1));
	}

	/**
	 * Copies the level from playResult into the replay entity, then starts the dialog activity.
	 * Its result comes back through onActivityResult under request code 1.
	 */
	private void gotoResultDialog(ScoreResult result, final int tempo,
			final long time, PlayResult playResult) {
		if (playResult != null) {
			replayEntity.level = playResult.getLevel();
		}
		Intent intent = DialogPlayResultActivity.createIntent(
				getApplicationContext(), guitarProInfor, result, playResult,
				replayEntity, tempo, time);
		startActivityForResult(intent, 1);
	}

	private int mType = 0;
	private View checkerBtn;
	private int mTotalTime = 0;
	
	/**
	 * Parses on a new thread. When the index in GuitarProInfor is negative it parses the whole
	 * file; otherwise it parses the selected part. After a successful parse it records the track's
	 * own capo, the capo range of 0 to 8 and the track count, then posts TAG_TRY_TO_LOAD_TRACKS. A
	 * failed parse posts TAG_SONG_FAILED. The song field is written on this thread and read on the
	 * main thread after the message arrives.
	 */
	private void parser(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (guitarProInfor.getIndex() < 0) {
					song = EvtaTia.parse(0, path);
				} else {
					Part part = guitarProInfor.getPartlist().get(
							guitarProInfor.getIndex());
					song = EvtaTia.parse(0, path, part.getStart(),
							part.getEnd());
				}
				if (song != null) {
					TrackRender trackRender = song.getMusicScoreRender().trackRenderArr[guitarTrackIndex];
					defaultCapo = trackRender.capo;
					if (defaultCapo != 0) {
						ToastUtil
								.showToast(defaultCapo == 0 ? "如果使用了变调夹，请移除变调夹"
										: "请将变调夹移至" + (defaultCapo) + "品");
					}
					// Fret to show: the track's own capo plus the user offset.
					evtatiaCapo = defaultCapo + updownCapoValue;
					minDownUp = 0;
					maxDonwUp = 8;
					// Stores one less than the number of track renders.
					guitarProInfor.setTracks(song.getMusicScoreRender().trackRenderArr.length - 1);
					handler.obtainMessage(TAG_TRY_TO_LOAD_TRACKS).sendToTarget();

				} else {
					handler.obtainMessage(TAG_SONG_FAILED).sendToTarget();

				}

			}
		}).start();
	}
	/**
	 * Cached copies are named by the MD5 of the url inside the proCache directory, so each url
	 * downloads once and later runs reuse the local file. A cache hit parses at once. Otherwise
	 * the download is queued and the file parsed on success, while a failure shows a toast and
	 * finishes. isProFileTryToGet is set whichever way the fetch ends. With an empty url nothing
	 * is fetched and the flag stays false, so the gate never opens.
	 */
	private void getProFile(final String url) {
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
			mProgressDialog.setMessage(getString(R.string.downloading));
		}
		if (!TextUtils.isEmpty(url)) {
			String md5 = Md5.md5(url);
			filePath = FileUtils2.getCacheDir(
					getApplicationContext(), new String[] { "proCache" })
					+ File.separator + md5;
			if (FileUtils2.exists(filePath)) {
				isProFileTryToGet = true;
				parser(filePath);
			} else {
				if (!isDestroyed()) {
					Api.getInstance().enqueueDownLoadFile(
							url,
							MessageFile.obtain(new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									isProFileTryToGet = true;
									if (msg.arg1 == 1
											&& msg.what == 1) {
										parser(filePath);
									} else {
										ToastUtil
												.showToast(
														getApplicationContext(),
														"文件下载失败，请稍后重试",
														Toast.LENGTH_SHORT);
										finish();
									}
								}
							}, filePath,
									1,
									1));
				}
			}
		}
	}

	/**
	 * Attaches this activity to every settings, bottom, repeat, speed, mode and capo control, or
	 * detaches it from them. setGameMode detaches first, so that setting the radio and repeat
	 * checks from code does not re-enter onCheckedChanged and call setGameMode again.
	 */
	private void listensAddOrClear(boolean isAdd) {
		checkSettingsMetronome.setOnCheckedChangeListener(isAdd ? this : null);
		checkSettingsTimeBackCount
				.setOnCheckedChangeListener(isAdd ? this : null);
		checkSettingsPracticeMode.setOnCheckedChangeListener(isAdd ? this
				: null);
		checkSettingsAutoRecord.setOnCheckedChangeListener(isAdd ? this : null);
		bottomCheckReset.setOnCheckedChangeListener(isAdd ? this : null);
		bottomCheckRepeat.setOnCheckedChangeListener(isAdd ? this : null);
		bottomCheckSpeed.setOnCheckedChangeListener(isAdd ? this : null);
		bottomCheckMode.setOnCheckedChangeListener(isAdd ? this : null);
		bottomCheckTracks.setOnCheckedChangeListener(isAdd ? this : null);
		bottomCheckSettings.setOnCheckedChangeListener(isAdd ? this : null);
		checkSettingsMetronome.setOnCheckedChangeListener(isAdd ? this : null);
		checkSettingsTimeBackCount
				.setOnCheckedChangeListener(isAdd ? this : null);
		checkSettingsPracticeMode.setOnCheckedChangeListener(isAdd ? this
				: null);
		checkSettingsAutoRecord.setOnCheckedChangeListener(isAdd ? this : null);
		repeatOpenAndCloseBtn.setOnCheckedChangeListener(isAdd ? this : null);
		startMeasureIndexAddBtn.setOnClickListener(isAdd ? this : null);
		startMeasureIndexMinusBtn.setOnClickListener(isAdd ? this : null);
		endMeasureIndexAddBtn.setOnClickListener(isAdd ? this : null);
		endMeasureIndexMinusBtn.setOnClickListener(isAdd ? this : null);
		bottomCheckReset.setOnClickListener(isAdd ? this : null);
		bottomCheckRepeat.setOnClickListener(isAdd ? this : null);
		startMeasureIndexTextView.setOnClickListener(isAdd ? this : null);
		endMeasureIndexTextView.setOnClickListener(isAdd ? this : null);
		endMeasureIndexAddBtn.setOnClickListener(isAdd ? this : null);
		endMeasureIndexMinusBtn.setOnClickListener(isAdd ? this : null);
		speedSeekBar.setOnSeekBarChangeListener(isAdd ? this : null);
		radioModeListen.setOnCheckedChangeListener(isAdd ? this : null);
		radioModePratice.setOnCheckedChangeListener(isAdd ? this : null);
		radioModeStepping.setOnCheckedChangeListener(isAdd ? this : null);
		radioModeScore.setOnCheckedChangeListener(isAdd ? this : null);
		upCapoBtn.setOnClickListener(isAdd ? this : null);
		downCapoBtn.setOnClickListener(isAdd ? this : null);
		checkerBtn.setOnClickListener(isAdd ? this : null);
	}

	/**
	 * Inflates the control layer into mFrameLayout and binds its widgets. Score texts appear only
	 * in score mode, and the record widgets also need auto-record. The player and the tutorial
	 * stay hidden until checkAndActionState opens. The bottom bar height is set to the button-area
	 * height the player container reports. The five popups are built last; they must exist before
	 * loadFreshView or listensAddOrClear touch their widgets.
	 */
	private void initView() {
		mProgressDialog = new LoadingDialog(this);
		uiControllContainer = LayoutInflater.from(this).inflate(
				R.layout.activity_guitar_game, null);
		
		mFrameLayout.addView(uiControllContainer);
		fresherView = (FresherView) uiControllContainer
				.findViewById(R.id.fresher_view);
		playerContainer = (GamePlayerContainer) uiControllContainer
				.findViewById(R.id.player_container);
		playerContainer.setVisibility(View.GONE);
		fresherView.setVisibility(View.GONE);
		fingerView = uiControllContainer
				.findViewById(R.id.finger_icon);
		guitarPlayTimeCheckView = (GuitarPlayTimeCheckView) uiControllContainer
				.findViewById(R.id.time_checker);
		guitarPlayTimeCheckView.setVisibility(View.GONE);
		bottomContainer = uiControllContainer
				.findViewById(R.id.bottom_checkboxs_container);
		backBtn = (Button) uiControllContainer.findViewById(R.id.back_btn);
		bottomCheckReset = ((CheckBox) uiControllContainer
				.findViewById(R.id.reset_mode));
		bottomCheckRepeat = ((CheckBox) uiControllContainer
				.findViewById(R.id.game_repeat_btn));
		bottomCheckSpeed = ((CheckBox) uiControllContainer
				.findViewById(R.id.metronome_btn));
		bottomCheckTracks = ((CheckBox) uiControllContainer
				.findViewById(R.id.tracks_btn));
		bottomCheckSettings = ((CheckBox) uiControllContainer
				.findViewById(R.id.settings_btn));
		bottomCheckMode = ((CheckBox) uiControllContainer
				.findViewById(R.id.bottom_mode));
		bottomCheckSelector = (CheckBox) uiControllContainer
				.findViewById(R.id.btn_selector);
		selectorsContainer = uiControllContainer.findViewById(R.id.selector_container3);
		sixLineSelectorBtn = (Button) uiControllContainer
				.findViewById(R.id.btn_selecte_six_line);
		gameSelectorBtn = (Button) uiControllContainer
				.findViewById(R.id.btn_selecte_game);
		tunerSelectorBtn = (Button) uiControllContainer
				.findViewById(R.id.btn_selecte_tuner);
		countingImage = ((ImageView) uiControllContainer
				.findViewById(R.id.counting));
		countingImage.setVisibility(isFresher ? View.GONE : View.VISIBLE);
		modeText = (TextView) uiControllContainer
				.findViewById(R.id.score_mode_text);
		capeText = (TextView) uiControllContainer
				.findViewById(R.id.cape_text);
		scoreSpeedText = (TextView) uiControllContainer
				.findViewById(R.id.score_count_text);
		scoreResultText = (TextView) uiControllContainer
				.findViewById(R.id.score_text);
		scoreTotalText = (TextView) uiControllContainer
				.findViewById(R.id.score_total_text);
		scoreCount = (TextView) uiControllContainer
				.findViewById(R.id.score_count_text);
		recordTimeText = (TextView) uiControllContainer
				.findViewById(R.id.time_text);
		recordTotalTimeText = (TextView) uiControllContainer
				.findViewById(R.id.total_time_text);
		// Shown as "/" followed by the top score.
		scoreTotalText.setText("/" + guitarProInfor.getToppoints());
		recordCB = (CheckBox) uiControllContainer.findViewById(R.id.record_cb);
		modeText.setText(gameMode.name);
		// The finger icon appears only for scores of type 0.
		fingerView.setVisibility((guitarProInfor != null && guitarProInfor
				.getType() == 0) ? View.VISIBLE : View.GONE);
		scoreSpeedText
				.setVisibility(gameMode == PlayMode.MODE_SCORE ? View.VISIBLE
						: View.INVISIBLE);
		scoreResultText
				.setVisibility(gameMode == PlayMode.MODE_SCORE ? View.VISIBLE
						: View.INVISIBLE);
		scoreTotalText
				.setVisibility(gameMode == PlayMode.MODE_SCORE ? View.VISIBLE
						: View.INVISIBLE);
		recordTotalTimeText.setVisibility((gameMode == PlayMode.MODE_SCORE
				&& (AppSettings.isAutoRecordDefault())) ? View.VISIBLE
				: View.INVISIBLE);
		recordTimeText.setVisibility((gameMode == PlayMode.MODE_SCORE && (AppSettings
				.isAutoRecordDefault())) ? View.VISIBLE : View.INVISIBLE);
		recordCB.setVisibility((gameMode == PlayMode.MODE_SCORE && (AppSettings
				.isAutoRecordDefault())) ? View.VISIBLE : View.INVISIBLE);

		selectorsContainer.setOnClickListener(this);
		sixLineSelectorBtn.setOnClickListener(this);
		gameSelectorBtn.setOnClickListener(this);
		bottomCheckSelector.setOnClickListener(this);
		tunerSelectorBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		playerContainer.setTouchArea();
		int realHeight = (int) playerContainer.bottomButtonAreaHeight();
		bottomContainer.getLayoutParams().height = realHeight;
		playerContainer.setOnPlayOrPauseListener(isFresher ? null : this);
		countingImage.setOnClickListener(this);
		// Changing the check time while playing restarts MIDI at the new offset position.
		guitarPlayTimeCheckView.setOnCheckTimeChangedListener(new GuitarPlayTimeCheckView.CheckTimeChangedListener() {

			@Override
			public void onCheckTimeChanged() {
				if (isPlaying()) {
					NativeInterfaceHelper.midiStop();
					NativeInterfaceHelper.midiStartAtTime(getMidiCheckPlayingTime());
				}
			}
		});

		initLoopPopupWindow();
		initSpeedPopupWindow();
		initGameModePopupWindow();
		initTracksPopupWindow();
		initSettingsPopupWindow();
	}

	/**
	 * Returns the MIDI start time. It adds the check offset, scaled by speed, to the playing
	 * position, rounds the sum and divides by 1000. For 5000 ms, an offset of 200 and speed 0.5
	 * that gives round(5100)/1000 = 5.1. If position plus the unscaled offset would pass the
	 * total, the offset is dropped: at 9900 of 10000 with an offset of 200 the result is 9.9.
	 */
	private float getMidiCheckPlayingTime() {
		if (getPlayingTime() + AppSettings.getGuitarPlayCheckTime() > getTotalTime()) {
			return Math.round(getPlayingTime()) / 1000f;
		}
		return Math.round(getPlayingTime() + AppSettings.getGuitarPlayCheckTime() * guitarSpeed) / 1000f;
	}

	/**
	 * The repeat controls start disabled; openRepeatMode and closeRepeatMode switch all six
	 * together.
	 */
	private void initLoopPopupWindow() {
		popupWindowRepeat = getPopupWindow(R.layout.pop_game_jump);
		repeatOpenAndCloseBtn = (CheckBox) popupWindowRepeat
				.getContentView().findViewById(R.id.jump_open_and_close_btn);
		startMeasureIndexAddBtn = (Button) popupWindowRepeat
				.getContentView().findViewById(R.id.start_index_add_btn);
		startMeasureIndexTextView = (TextView) popupWindowRepeat
				.getContentView().findViewById(R.id.start_index_text);
		startMeasureIndexTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
		startMeasureIndexMinusBtn = (Button) popupWindowRepeat
				.getContentView()
				.findViewById(R.id.start_index_minus_btn);
		endMeasureIndexAddBtn = (Button) popupWindowRepeat
				.getContentView().findViewById(R.id.end_index_add_btn);
		endMeasureIndexTextView = (TextView) popupWindowRepeat
				.getContentView().findViewById(R.id.end_index_text);
		endMeasureIndexTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
		endMeasureIndexMinusBtn = (Button) popupWindowRepeat
				.getContentView()
				.findViewById(R.id.end_index_minus_btn);
		startMeasureIndexAddBtn.setEnabled(false);
		startMeasureIndexTextView.setEnabled(false);
		startMeasureIndexMinusBtn.setEnabled(false);
		endMeasureIndexAddBtn.setEnabled(false);
		endMeasureIndexTextView.setEnabled(false);
		endMeasureIndexMinusBtn.setEnabled(false);
	}

	private void initSpeedPopupWindow() {
		popupWindowPlaySpeed = getPopupWindow(R.layout.pop_game_speed);
		speedSeekBar = (SeekBar) popupWindowPlaySpeed
				.getContentView().findViewById(R.id.speed_seekbar);
		speedValueText = (TextView) popupWindowPlaySpeed
				.getContentView().findViewById(R.id.speed_value_text);
		// Sets the thumb to speed 1.0 by inverting the mapping in onProgressChanged. With a max of
		// 100, (1 - 0.2) * 100 / 1.3 = 61.5, which truncates to 61.
		speedSeekBar.setProgress((int) ((1f - 0.2f) * speedSeekBar.getMax()
				/ 1.3f));
		speedValueText.setText(new DecimalFormat("0.0").format(1) + "x");
	}

	/**
	 * Each radio button carries its PlayMode as its tag, and onCheckedChanged reads it back.
	 * Repeat and speed work only in practice mode, and track changes work in every mode except
	 * score.
	 */
	private void initGameModePopupWindow() {
		popupMode = getPopupWindow(R.layout.pop_game_mode);
		radioModeListen = (RadioButton) popupMode.getContentView()
				.findViewById(R.id.listener_mode);
		radioModePratice = (RadioButton) popupMode.getContentView()
				.findViewById(R.id.test_mode);
		radioModeScore = (RadioButton) popupMode.getContentView()
				.findViewById(R.id.comment_mode);
		radioModeStepping = (RadioButton) popupMode.getContentView()
				.findViewById(R.id.stepping_mode);
		radioModeListen.setText(PlayMode.MODE_LISTENR.name);
		radioModePratice.setText(PlayMode.MODE_PRACTICE.name);
		radioModeScore.setText(PlayMode.MODE_SCORE.name);
		radioModeListen.setTag(PlayMode.MODE_LISTENR);
		radioModePratice.setTag(PlayMode.MODE_PRACTICE);
		radioModeScore.setTag(PlayMode.MODE_SCORE);
		radioModeStepping.setTag(PlayMode.MODE_STEPPING);

		radioModePratice.setChecked(gameMode == PlayMode.MODE_PRACTICE);
		radioModeListen
				.setChecked(gameMode == PlayMode.MODE_LISTENR);
		radioModeScore.setChecked(gameMode == PlayMode.MODE_SCORE);
		radioModeStepping.setChecked(gameMode == PlayMode.MODE_STEPPING);

		bottomCheckRepeat.setEnabled(gameMode == PlayMode.MODE_PRACTICE);
		bottomCheckSpeed.setEnabled(gameMode == PlayMode.MODE_PRACTICE);
		bottomCheckTracks.setEnabled(gameMode != PlayMode.MODE_SCORE);
	}

	/**
	 * Sound toggles stay disabled while the tutorial runs.
	 */
	private void initTracksPopupWindow() {
		popupWindowTracks = getPopupWindow(R.layout.pop_game_tracks);
		tracksContainer = (ListView) popupWindowTracks
				.getContentView().findViewById(R.id.tracks_container);
		popAdapter = new PopListAdapter(getApplicationContext());
		popAdapter.setSoundDisabled(isFresher);
		tracksContainer.setAdapter(popAdapter);
	}

	/**
	 * Hides the step, chord-name and numbered-notation options, and shows the capo row only in
	 * score mode. The four remaining checks start from the stored defaults, and setCapo(false)
	 * fills in the value with both buttons disabled.
	 */
	private void initSettingsPopupWindow() {
		popupWindowSettings = getPopupWindow(R.layout.pop_game_settings);
		checkSettingsMetronome = (CheckBox) popupWindowSettings
				.getContentView().findViewById(R.id.settings_open_tool_metronome);
		checkSettingsChordName = (CheckBox) popupWindowSettings
				.getContentView().findViewById(
						R.id.settings_only_show_chord_name);
		checkSettingsTimeBackCount = (CheckBox) popupWindowSettings
				.getContentView().findViewById(
						R.id.settings_open_time_back_count);
		checkSettingsPracticeMode = (CheckBox) popupWindowSettings
				.getContentView()
				.findViewById(R.id.settings_open_practice_mode);
		checkSettingsAutoRecord = (CheckBox) popupWindowSettings
				.getContentView()
				.findViewById(R.id.settings_open_auto_record);
		checkSettingsOpenStep = (CheckBox) popupWindowSettings
				.getContentView()
				.findViewById(R.id.settings_open_step_mode);
		checkSettingsNumberedNotation = (CheckBox) popupWindowSettings
				.getContentView().findViewById(
						R.id.settings_open_numbered_notation);
		checkSetingUpDownCapo = (TextView) popupWindowSettings
				.getContentView().findViewById(
						R.id.settings_updown_capo);
		upCapoBtn = (TextView) popupWindowSettings.getContentView()
				.findViewById(R.id.cape_up);
		capeValueTv = (TextView) popupWindowSettings.getContentView().findViewById(R.id.tv_capo_value);
		downCapoBtn = (TextView) popupWindowSettings.getContentView()
				.findViewById(R.id.capo_down);
		checkerBtn = popupWindowSettings.getContentView().findViewById(R.id.settings_open_time_checker);
		updownCapoContainer = popupWindowSettings.getContentView().findViewById(R.id.updown_capo_container);

		checkSettingsOpenStep.setVisibility(View.GONE);
		checkSettingsChordName.setVisibility(View.GONE);
		checkSettingsNumberedNotation.setVisibility(View.GONE);
		updownCapoContainer.setVisibility(gameMode == PlayMode.MODE_SCORE ? View.VISIBLE : View.GONE);
		checkSettingsMetronome.setChecked(AppSettings.isMetronomeDefault());
		checkSettingsTimeBackCount.setChecked(AppSettings.isBackCountDefault());
		checkSettingsPracticeMode.setChecked(AppSettings.isPracticeModeDefault());
		checkSettingsAutoRecord.setChecked(AppSettings.isAutoRecordDefault());
		setCapo(false);
	}

	/**
	 * Fills the track list after parsing. The extra row starts unchecked when the metronome
	 * default is on outside listen mode. Practice mode allows one track at a time, and selection
	 * is limited in every mode except score. The adapter's track selection becomes guitarSelected
	 * and is applied again. The capo label stays empty when the track's own capo is 0.
	 */
	private void loadTracksToPopwindow() {
		popAdapter.setSong(song);
		popAdapter.setExtraUnchecked(gameMode != PlayMode.MODE_LISTENR && AppSettings.isMetronomeDefault());
		popAdapter.setSingleSelect(gameMode == PlayMode.MODE_PRACTICE);
		popAdapter.setSelectedPosition(guitarTrackIndex);
		int cape = song.getMusicScoreRender().trackRenderArr[guitarTrackIndex].capo;
		capeText.setText(cape == 0 ? null : "变调夹 = " + evtatiaCapo + "品");
		popAdapter.setListener(this);
		popAdapter
				.setLimitSelection(isFresher || gameMode != PlayMode.MODE_SCORE);
		guitarSelected = popAdapter.getTrackSelection();
		popAdapter.applySelection(guitarSelected);
		popAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds a focusable popup sized to its content. The transparent background lets a touch
	 * outside dismiss it on older platform versions, and the interceptor returns false so touches
	 * are handled normally. Dismissing any popup unchecks the speed, tracks, settings and mode
	 * toggles, so none of them stays checked with its popup closed.
	 */
	private PopupWindow getPopupWindow(int layout) {
		View view = LayoutInflater.from(this).inflate(layout, null, false);
		PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				bottomCheckSpeed.setChecked(false);
				bottomCheckTracks.setChecked(false);
				bottomCheckSettings.setChecked(false);
				bottomCheckMode.setChecked(false);
			}
		});
		return popupWindow;
	}

	private void dismissingPopuWindow(PopupWindow popupWindow) {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Places a popup above its anchor, centred on it. With bottom and centre-horizontal gravity, x
	 * is an offset from the screen centre and y an offset from the bottom. In landscape on a 1920
	 * by 1080 screen, an anchor at x 100, width 200, no padding and top 980 gives x = 100 + 100 -
	 * 960 = -760, which is the anchor's centre. It gives y = 1080 - 980 = 100, so the popup's
	 * bottom meets the anchor's top. Nothing is shown until the native engine is ready.
	 */
	private void showPopuWindow(View anchor, final PopupWindow popupWindow) {
		if (cocos2dNeedInited) {
			return;
		}
		if (!popupWindow.isShowing()) {
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			popupWindow.getContentView().measure(w, h);
			int xPos = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ScreenMetrics
					.getInstance().getShortSide() : ScreenMetrics.getInstance()
					.getLongSide();
			int center = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ScreenMetrics
					.getInstance().getLongSide() : ScreenMetrics.getInstance()
					.getShortSide();
			popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, location[0]
					+ anchor.getMeasuredWidth() / 2 - anchor.getPaddingLeft()
					/ 2 - center / 2, xPos - location[1]);
			final RoundRectWithArrow arrow = (RoundRectWithArrow) popupWindow
					.getContentView().findViewById(R.id.arrow);
			// Posted so the arrow is set up after the popup's content has been laid out.
			arrow.post(new Runnable() {
				@Override
				public void run() {
					arrow.setArrow_gravity(0);
					arrow.invalidate();
				}
			});
		}
	}

	/**
	 * Common entry point for starting play. It hides the bottom bar, makes the player touchable
	 * and closes every popup. It then counts down when the back-count setting is on outside listen
	 * mode, or plays at once otherwise. Before the engine is ready, or during the tutorial, it
	 * does nothing.
	 */
	private void doCountOrPlay() {
		if (cocos2dNeedInited || isFresher) {
			return;
		}
		bottomContainer.setVisibility(View.GONE);
		playerContainer.setTouchable(true);
		dismissingPopuWindow(popupWindowRepeat);
		dismissingPopuWindow(popupWindowPlaySpeed);
		dismissingPopuWindow(popupMode);
		dismissingPopuWindow(popupWindowSettings);
		dismissingPopuWindow(popupWindowTracks);
		if (gameMode != PlayMode.MODE_LISTENR
				&& (AppSettings.isBackCountDefault())) {
			// Cancelling first means a countdown that is already running starts again from its
			// first image.
			getAlphaAnim().cancel();
			getAlphaAnim().start();
		} else {
			countingImage.setVisibility(View.GONE);
			doPlay();
		}
	}

	@Override
	public boolean isDestroyed() {
		return isDestroyed;
	}

	/**
	 * Built once on first use and reused. Each pass fades the image alpha from 255 to 0 over one
	 * second; with three images the repeat count is 2, so three passes show frames 0, 1 and 2. On
	 * Android a cancel is followed by an end call, and the cancelled flag makes that end call
	 * restore the play button instead of starting playback.
	 */
	private ObjectAnimator getAlphaAnim() {
		if (countAnim == null) {
			ObjectAnimator alpha = new ObjectAnimator();
			alpha.setTarget(countingImage);
			alpha.setDuration(1000);
			alpha.setRepeatCount(resImages.length - 1);
			alpha.setIntValues(255, 0);
			alpha.setPropertyName("imageAlpha");
			alpha.addListener(new Animator.AnimatorListener() {
				int resIndex = -1;
				boolean cancelled = false;

				@Override
				public void onAnimationStart(Animator animation) {
					isCounting = true;
					countingImage.setVisibility(View.VISIBLE);
					resIndex = 0;
					countingImage.setOnClickListener(null);
					countingImage.setImageResource(resImages[resIndex]);
					if (Build.VERSION.SDK_INT > 15) {
						countingImage.setImageAlpha(255);
					} else {
						ViewCompat.setAlpha(countingImage, 1);
					}
					cancelled = false;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					// Clamped, so an extra repeat keeps the last image instead of running past the
					// array.
					if (resIndex < resImages.length - 1) {
						resIndex++;
					}
					countingImage.setImageResource(resImages[resIndex]);
					if (Build.VERSION.SDK_INT > 15) {
						countingImage.setImageAlpha(255);
					} else {
						ViewCompat.setAlpha(countingImage, 1);
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					isCounting = false;
					resIndex = -1;
					if (cancelled) {
						countingImage.setImageResource(R.drawable.game_play_btn);
						if (Build.VERSION.SDK_INT > 15) {
							countingImage.setImageAlpha(255);
						} else {
							ViewCompat.setAlpha(countingImage, 1);
						}
						countingImage.setVisibility(View.VISIBLE);
						countingImage.setOnClickListener(GuitarGameActivity.this);
					} else {
						countingImage.setVisibility(View.GONE);
						doPlay();
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					resIndex = -1;
					cancelled = true;
				}
			});
			countAnim = alpha;
		}
		return countAnim;
	}

	/**
	 * Dispatches on the control that changed. The speed, tracks and settings toggles exclude each
	 * other: checking one unchecks the other two and closes their popups along with the repeat
	 * popup. Any of the four settings checks saves all four, together with the stored notation,
	 * chord and step values. Mode radios react only when checked, so the button being unchecked in
	 * a switch does nothing.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == bottomCheckMode) {
			if (isChecked) {
				showPopuWindow(bottomCheckMode, popupMode);
			} else {
				dismissingPopuWindow(popupMode);
			}
		} else if (buttonView == bottomCheckSpeed) {
			if (isChecked) {
				bottomCheckTracks.setChecked(false);
				bottomCheckSettings.setChecked(false);
				dismissingPopuWindow(popupWindowSettings);
				dismissingPopuWindow(popupWindowRepeat);
				dismissingPopuWindow(popupWindowTracks);
				showPopuWindow(bottomCheckSpeed, popupWindowPlaySpeed);
			} else {
				dismissingPopuWindow(popupWindowPlaySpeed);
			}
		} else if (buttonView == bottomCheckTracks) {
			if (isChecked) {
				bottomCheckSpeed.setChecked(false);
				bottomCheckSettings.setChecked(false);
				dismissingPopuWindow(popupWindowSettings);
				dismissingPopuWindow(popupWindowRepeat);
				dismissingPopuWindow(popupWindowPlaySpeed);
				showPopuWindow(bottomCheckTracks, popupWindowTracks);
			} else {
				dismissingPopuWindow(popupWindowTracks);
			}
		} else if (buttonView == bottomCheckSettings) {
			if (isChecked) {
				bottomCheckSpeed.setChecked(false);
				bottomCheckTracks.setChecked(false);
				dismissingPopuWindow(popupWindowTracks);
				dismissingPopuWindow(popupWindowRepeat);
				dismissingPopuWindow(popupWindowPlaySpeed);
				showPopuWindow(bottomCheckSettings, popupWindowSettings);
				// Opening settings enables the capo buttons within the current range.
				setCapo(true);
			} else {
				dismissingPopuWindow(popupWindowSettings);
			}
		} else if (buttonView == checkSettingsMetronome
				|| buttonView == checkSettingsTimeBackCount
				|| buttonView == checkSettingsPracticeMode
				|| buttonView == checkSettingsAutoRecord) {
			AppSettings.saveGameDefaults(checkSettingsMetronome.isChecked(),
					checkSettingsTimeBackCount.isChecked(),
					checkSettingsPracticeMode.isChecked(),
					checkSettingsAutoRecord.isChecked(),
					AppSettings.isNumberNotationDefault(),
					AppSettings.isChordNameDefault(),
					AppSettings.isOpenStepDefault());
			// Toggling the metronome updates the extra track row, takes the new sound selection
			// and calls doCountOrPlay.
			if (buttonView == checkSettingsMetronome) {
				popAdapter.setExtraUnchecked(gameMode != PlayMode.MODE_LISTENR
						&& isChecked);
				guitarSelected = popAdapter.getSoundSelection();
				doCountOrPlay();
			} else if (buttonView == checkSettingsAutoRecord) {
				recordCB.setVisibility(((gameMode == PlayMode.MODE_SCORE && (AppSettings
						.isAutoRecordDefault()))) ? View.VISIBLE : View.INVISIBLE);
				recordTimeText
						.setVisibility(((gameMode == PlayMode.MODE_SCORE && (AppSettings
								.isAutoRecordDefault()))) ? View.VISIBLE
								: View.INVISIBLE);
				recordTotalTimeText
						.setVisibility(((gameMode == PlayMode.MODE_SCORE && (AppSettings
								.isAutoRecordDefault()))) ? View.VISIBLE
								: View.INVISIBLE);
			}
		} else if (buttonView == repeatOpenAndCloseBtn) {
			// The repeat range uses the indices last set through the plus and minus buttons.
			if (isChecked) {
				openRepeatMode(guitarRepeatStartIndex, guitarRepeatEndIndex);
				guitarIsRepeatOpen = true;
			} else {
				guitarIsRepeatOpen = false;
				closeRepeatMode();
			}
		} else if (buttonView == radioModeListen
				|| buttonView == radioModePratice
				|| buttonView == radioModeStepping
				|| buttonView == radioModeScore) {
			if (isChecked) {
				// Marks play as pending before the switch.
				guitarNeedPlay = true;
				setGameMode((PlayMode) buttonView.getTag());
			}
		}
	}

	/**
	 * Handles the capo offset, screen switching, repeat range editing, restart, back and the play
	 * button. The repeat range keeps 0 <= start <= end <= total measures - 1. Start rises only
	 * while it is below end, end falls only while it is above start, and end rises only while it
	 * is below the last measure.
	 */
	@Override
	public void onClick(View v) {
		if (v == checkerBtn) {
			guitarPlayTimeCheckView.setVisibility(View.VISIBLE);
			dismissingPopuWindow(popupWindowSettings);
		} else if (v == countingImage) {
			doPlayOrPause();
		} else if (v == upCapoBtn) {
			// Each press changes the offset by one, recomputes the fret, sends the offset to the
			// renderer and tells the user where to put the capo. setCapo then disables whichever
			// button would leave the range of 0 to 8.
			updownCapoValue++;
			setCapo(true);
			NativeInterfaceHelper.setRenderAdKey(updownCapoValue);
			ToastUtil.showToast(this, "变调夹已修改，" + (evtatiaCapo == 0 ? "请移除变调夹" : "请将变调夹移至" + evtatiaCapo
					+ "品"));
		} else if (v == downCapoBtn) {
			updownCapoValue--;
			setCapo(true);
			NativeInterfaceHelper.setRenderAdKey(updownCapoValue);
			ToastUtil.showToast(this, "变调夹已修改，" + (evtatiaCapo == 0 ? "请移除变调夹" : "请将变调夹移至" + evtatiaCapo
					+ "品"));
		} else if (v == selectorsContainer) {
			selectorsContainer.setVisibility(View.GONE);
		} else if (v == sixLineSelectorBtn) {
			selectorsContainer.setVisibility(View.GONE);
			// Only instrument 0 can switch to the six-line view, and the game closes after
			// launching it.
			if (guitarProInfor.getInstrument() == 0) {
				startActivityForResult(
						new Intent(getApplicationContext(),
								GuitarSixLineActivity.class).putExtra(
								"from_game_translate", true).putExtra(
								"key_guitar_pro_infor",guitarProInfor), 1);
				finish();
			} else {
				ToastUtil.showToast("该曲谱不支持六线谱模式...");
			}
		} else if (v == gameSelectorBtn) {
			selectorsContainer.setVisibility(View.GONE);
		} else if (v == bottomCheckSelector) {
			guitarPlayTimeCheckView.setVisibility(View.GONE);
			selectorsContainer.setVisibility(View.VISIBLE);
		} else if (v == tunerSelectorBtn) {
			selectorsContainer.setVisibility(View.GONE);
			startActivityForResult(new Intent(this, ToolTunerActivity.class), 1);
		} else if (v == backBtn) {
			finish();
		} else if (v == bottomCheckRepeat) {
			// The click has already toggled the checkbox, so its state is set back to match
			// whether repeat is open.
			bottomCheckRepeat.setChecked(repeatOpenAndCloseBtn.isChecked());
			showPopuWindow(bottomCheckRepeat, popupWindowRepeat);
			// While repeat is off, start and end are seeded with the measure now playing and shown
			// one-based, so index 4 appears as 5.
			if (!repeatOpenAndCloseBtn.isChecked()) {
				guitarRepeatStartIndex = getCurrentSelectedMeaureIndex();
				guitarRepeatEndIndex = getCurrentSelectedMeaureIndex();
				startMeasureIndexTextView.setText(String
						.valueOf(guitarRepeatStartIndex + 1));
				endMeasureIndexTextView.setText(String
						.valueOf(guitarRepeatEndIndex + 1));
			}
		} else if (v == bottomCheckReset) {
			// Restart is ignored during the tutorial.
			if (!isFresher) {
				doRestart();
			}
		} else if (v == startMeasureIndexAddBtn) {
			if (guitarRepeatStartIndex < guitarRepeatEndIndex) {
				guitarRepeatStartIndex++;
			}
			// Sent again even when the index is unchanged, which also clears
			// guitarRepeatLastPosition.
			setRepeatStartIndex(guitarRepeatStartIndex);
		} else if (v == startMeasureIndexMinusBtn) {
			if (guitarRepeatStartIndex > 0) {
				guitarRepeatStartIndex--;
				setRepeatStartIndex(guitarRepeatStartIndex);
			}
		} else if (v == endMeasureIndexAddBtn) {
			if (guitarRepeatEndIndex < getTotalMeasureCount() - 1) {
				guitarRepeatEndIndex++;
				setRepeatEndIndex(guitarRepeatEndIndex);
			}
		} else if (v == endMeasureIndexMinusBtn) {
			if (guitarRepeatEndIndex > guitarRepeatStartIndex) {
				guitarRepeatEndIndex--;
				setRepeatEndIndex(guitarRepeatEndIndex);
			}
		}
	}

	/**
	 * Runs each posted step on the main thread and ignores every message once the activity is
	 * destroyed.
	 */
	class GameHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isDestroyed()) {
				return;
			}
			switch (msg.what) {
			case TAG_TRY_TO_DISSMISSING_PROGRESS_DIALOG_AND_PREPARE:
				checkAndActionState();
				return;
			// After a parse, the track list and the capo are filled in before the gate is checked.
			case TAG_TRY_TO_LOAD_TRACKS:
				loadTracksToPopwindow();
				setCapo(true);
				checkAndActionState();
				return;
			case TAG_SONG_FAILED:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				ToastUtil.showToast("曲谱解析异常");
				return;

			// The time text stops changing past the total, so timer ticks after the end never show
			// a larger time.
			case TAG_UPDATE_INFO:
				if (msg.arg1 <= mTotalTime) {
					recordTimeText.setText(TimeUtil.formatMillisDuration(msg.arg1));
				}
				scoreResultText.setText(String.valueOf(msg.arg2));
				scoreCount.setText((String)msg.obj);
				return;
			// With repeat on, reaching the end of the range starts the range again. Otherwise
			// recording and file writing stop, the play button returns and the result goes to
			// ranking, carrying the score only in score mode. The native side is then restarted on
			// the GL thread.
			case TAG_END_CALL_BACK:
				if (guitarIsRepeatOpen) {
					onRepeat(null, (AppSettings.isBackCountDefault()));
					return;
				}
				stopRecord();
				JuceJNIHelper.stopWriteFile();
				countingImage.setImageResource(R.drawable.game_play_btn);
				if (Build.VERSION.SDK_INT > 15) {
					countingImage.setImageAlpha(255);
				} else {
					ViewCompat.setAlpha(countingImage, 1);
				}
				countingImage.setVisibility(View.VISIBLE);
				countingImage.setOnClickListener(GuitarGameActivity.this);
				bottomContainer.setVisibility(View.VISIBLE);
				playerContainer.setTouchable(false);
				onResultCreated(gameMode == PlayMode.MODE_SCORE ? NativeInterfaceHelper
						.getGameScore() : null);
				runOnGLThread(new Runnable() {

					@Override
					public void run() {
						NativeInterfaceHelper.doRestart();
					}
				});
				return;
			// Reads the total time once the native path is set. The same value also caps the time
			// display in TAG_UPDATE_INFO.
			case TAG_PATH_SET_TOTAL_TIME_INFOR:
				mTotalTime = (int) getTotalTime();
				recordTotalTimeText.setText("/"+ TimeUtil.formatMillisDuration(mTotalTime));
				return;
			default:
			}

		}


	}

	/**
	 * Stops MIDI and starts again through doCountOrPlay; neither argument is read.
	 */
	public void onRepeat(Object param, boolean needCount) {
		NativeInterfaceHelper.midiStop();
		doCountOrPlay();
	}

	/**
	 * Grades a score against the level table and resets the multiplier text before ranking.
	 * Ranking shows progress and a result screen only in score mode.
	 */
	public void onResultCreated(ScoreResult result) {
		if (result != null) {
			result.measure(level);
			scoreCount.setText("1x");
		}

		getPlayRankingByResult(result, gameMode == PlayMode.MODE_SCORE);
	}

	/**
	 * Maps progress linearly onto 0.2 to 1.5 as progress * 1.3 / max + 0.2. With max 100 and
	 * progress 61 that is 0.993, shown as 1.0x. Only the text changes while dragging.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		changingSpeed = ((float) seekBar.getProgress()) * 1.3f
				/ (float) seekBar.getMax() + 0.2f;
		speedValueText.setText(new DecimalFormat("0.0").format(changingSpeed)
				+ "x");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (isFresher) {

		}
	}

	/**
	 * Applies the dragged speed once, when the finger lifts, and only if it differs from the
	 * current speed. Ignored during the tutorial.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (isFresher) {
			return;
		}
		if (guitarSpeed != changingSpeed) {
			guitarSpeed = changingSpeed;
			doChangeSpeed(guitarSpeed);
		}
	}

	/**
	 * Switches the mode and resets the session. It stops recording, repeat, the countdown, file
	 * writing and native play, and syncs the mode radios with listeners detached. Speed returns to
	 * 1.0, the capo offset to 0 and the track to the adapter's current position, and the enabled
	 * controls and visible score fields follow the new mode. On the GL thread it then changes
	 * track and speed, restarts, closes repeat and sends the mode. It ends with doCountOrPlay,
	 * which does nothing before the engine is ready or during the tutorial.
	 */
	private void setGameMode(PlayMode gameMode) {
		this.gameMode = gameMode;
		stopRecord();
		guitarIsRepeatOpen = false;
		getAlphaAnim().cancel();
		JuceJNIHelper.stopWriteFile();
		NativeInterfaceHelper.doPause();
		listensAddOrClear(false);
		radioModeListen.setChecked(radioModeListen.getTag() == gameMode);
		radioModePratice.setChecked(radioModePratice.getTag() == gameMode);
		radioModeStepping.setChecked(gameMode == PlayMode.MODE_STEPPING);
		radioModeScore.setChecked(radioModeScore.getTag() == gameMode);
		repeatOpenAndCloseBtn.setChecked(false);
		bottomCheckRepeat.setChecked(false);
		listensAddOrClear(true);
		if (guitarSpeed != 1.0f) {
			guitarSpeed = 1.0f;
			NativeInterfaceHelper.midiChangeSpeed(guitarSpeed);
		}
		speedSeekBar.setProgress((int) ((guitarSpeed - 0.2f)
				* speedSeekBar.getMax() / 1.3f));
		speedValueText.setText(new DecimalFormat("0.0").format(guitarSpeed)
				+ "x");
		modeText.setText(gameMode.name);
		checkSettingsAutoRecord.setEnabled(gameMode == PlayMode.MODE_SCORE);
		checkSettingsMetronome.setEnabled(gameMode != PlayMode.MODE_LISTENR);
		scoreSpeedText.setVisibility(gameMode == PlayMode.MODE_SCORE ? View.VISIBLE
				: View.INVISIBLE);
		scoreResultText
				.setVisibility(gameMode == PlayMode.MODE_SCORE ? View.VISIBLE
						: View.INVISIBLE);
		
		scoreTotalText
		.setVisibility(gameMode == PlayMode.MODE_SCORE ? View.VISIBLE
				: View.INVISIBLE);
		updownCapoContainer.setVisibility(gameMode == PlayMode.MODE_SCORE ? View.VISIBLE : View.GONE);
		updownCapoValue = 0;
		setCapo(true);
		NativeInterfaceHelper.setRenderAdKey(updownCapoValue);
		recordTotalTimeText.setVisibility((gameMode == PlayMode.MODE_SCORE && (AppSettings
				.isAutoRecordDefault())) ? View.VISIBLE : View.INVISIBLE);
		recordTimeText.setVisibility((gameMode == PlayMode.MODE_SCORE && (AppSettings
				.isAutoRecordDefault())) ? View.VISIBLE : View.INVISIBLE);
		// In debug mode, stepping mode shows the score and time fields as well.
		if(DisplayUtils.isDebugMode() && gameMode == PlayMode.MODE_STEPPING){
			scoreSpeedText.setVisibility(View.VISIBLE);
			scoreResultText.setVisibility(View.VISIBLE);
			
			scoreTotalText.setVisibility(View.VISIBLE);
			recordTotalTimeText.setVisibility(View.VISIBLE);
			recordTimeText.setVisibility(View.VISIBLE);
		}
		recordCB.setVisibility((gameMode == PlayMode.MODE_SCORE) ? View.VISIBLE
				: View.INVISIBLE);
		recordCB.setChecked(false);
		bottomCheckRepeat.setEnabled(gameMode == PlayMode.MODE_PRACTICE);
		bottomCheckSpeed.setEnabled(gameMode == PlayMode.MODE_PRACTICE);
		bottomCheckTracks.setEnabled(gameMode != PlayMode.MODE_SCORE);
		popAdapter.setSingleSelect(gameMode != PlayMode.MODE_LISTENR);
		popAdapter.setLimitSelection(gameMode != PlayMode.MODE_SCORE);
		popAdapter
				.setExtraUnchecked(gameMode != PlayMode.MODE_LISTENR
						&& AppSettings.isMetronomeDefault());
		guitarSelected = popAdapter.getTrackSelection();
		guitarTrackIndex = popAdapter.getSelectedPosition();
		// GuitarProInfor keeps the track number one-based.
		guitarProInfor.setTrack(this.guitarTrackIndex+1);
		popAdapter.applySelection(guitarSelected);
		popAdapter.notifyDataSetChanged();
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				NativeInterfaceHelper.changeTracks(guitarTrackIndex);
				NativeInterfaceHelper.setSpeed(guitarSpeed);
				NativeInterfaceHelper.doRestart();
				NativeInterfaceHelper.closeRepeatMode();
				NativeInterfaceHelper.setGameMode(GuitarGameActivity.this.gameMode.c2dxType);
			}
		});
		doCountOrPlay();
	}

	/**
	 * Choosing a track updates the one-based track in GuitarProInfor and takes that track's own
	 * capo. It tells the user where the capo goes, refreshes the capo controls and switches the
	 * native track on the GL thread. The user offset is kept.
	 */
	@Override
	public void onTrackChanged(Song song, final int index, int showMeasuresInfor) {
		guitarTrackIndex = index;
		guitarProInfor.setTrack(guitarTrackIndex + 1);
		
		defaultCapo = song.getMusicScoreRender().trackRenderArr[index].capo;
		
		ToastUtil.showToast(defaultCapo == 0 ? "如果使用了变调夹，请移除变调夹"
					: "请将变调夹移至" + (defaultCapo) + "品");
		
		setCapo(true);
		doChangeTracksOrChangeShowState(song, index, -1);
	}

	/**
	 * Only stored here; the selection reaches MIDI at the next doPlay.
	 */
	@Override
	public void onSoundChanged(SparseBooleanArray selected, boolean dismiss) {
		guitarSelected = selected;
	}

	/**
	 * In score, listen and practice modes, every track whose entry is true is turned off and every
	 * other track is turned on, so a null selection turns them all on. In any other mode, such as
	 * stepping, all MIDI tracks are turned off.
	 */
	private void setMidiTracks(SparseBooleanArray selected) {
		int tracksLength = song.getMusicScoreRender().trackRenderArr.length;
		if (gameMode == PlayMode.MODE_SCORE
				|| gameMode == PlayMode.MODE_LISTENR
				|| gameMode == PlayMode.MODE_PRACTICE) {
			int trackIndex = 0;
			for (; trackIndex < tracksLength; trackIndex++) {
				if (selected != null && selected.get(trackIndex)) {
					NativeInterfaceHelper.midiTurnOffTrack(trackIndex);
				} else {
					NativeInterfaceHelper.midiTurnOnTrack(trackIndex);
				}
			}
		} else {
			int trackIndex = 0;
			for (; trackIndex < tracksLength; trackIndex++) {
				NativeInterfaceHelper.midiTurnOffTrack(trackIndex);
			}
		}

	}

	/**
	 * Until everything is prepared, it recomputes readiness from the four conditions. The first
	 * time they all hold and the file exists, it posts the native setup to the GL thread: the path
	 * or part segment, the total-time message, the MIDI content, the mode and the rules. From then
	 * on, each call made while no ranking request is pending shows the player and dismisses the
	 * dialog. It also sets up the tutorial and listeners again, and plays if play is pending.
	 */
	public void checkAndActionState() {
		if (!allPrepared) {
			this.allPrepared = isRulesGeted && isProFileTryToGet
					&& !cocos2dNeedInited && song != null;
			if (allPrepared && !TextUtils.isEmpty(filePath) && FileUtils2.exists(filePath)) {
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						NativeInterfaceHelper.setGameModeOnly(0);
						if (guitarProInfor.getIndex() < 0) {
							NativeInterfaceHelper.setPath(filePath);
							handler.obtainMessage(TAG_PATH_SET_TOTAL_TIME_INFOR).sendToTarget();
						} else {
							Part part = guitarProInfor.getPartlist().get(
									guitarProInfor.getIndex());
							NativeInterfaceHelper.setPathAndSegment(filePath,
									part.getStart(), part.getEnd());
							handler.obtainMessage(TAG_PATH_SET_TOTAL_TIME_INFOR).sendToTarget();
						}
						NativeInterfaceHelper.midiSetContent();
						NativeInterfaceHelper.setGameMode(gameMode.c2dxType);
						NativeInterfaceHelper.setRules(point, rule);
					}
				});
			} 
		}
		if (allPrepared && isResultRequested) {
			playerContainer.setVisibility(View.VISIBLE);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			loadFreshView();
			listensAddOrClear(true);
			if (guitarNeedPlay) {
				doCountOrPlay();
			}
		}
	}


	/**
	 * Clears the pending flag, starts recording, applies the track sounds and starts native play.
	 * It then restarts MIDI at the checked time so the audio follows the offset. Replay games also
	 * send the stored per-beat statuses, in score order, as a float array.
	 */
	public void doPlay() {
		guitarNeedPlay = false;
		if (cocos2dNeedInited) {
			return;
		}
		startRecord();
		setMidiTracks(guitarSelected);
		NativeInterfaceHelper.doPlay();
		NativeInterfaceHelper.midiStop();
		NativeInterfaceHelper.midiStartAtTime(getMidiCheckPlayingTime());
		if (DisplayUtils.isDebugMode() && gameMode == PlayMode.MODE_LISTENR) {
			startUpdateScore();
		}
		if (mType == REPLAY_TYPE) {
			if (!ListUtils.isEmpty(replayEntity.scoreList)) {
				int beatLength = replayEntity.scoreList.size();
				beatStatusList = new float[beatLength];
				int index = 0;
				for (ReplayScoreEntity.ScoreStatus s : replayEntity.scoreList) {
					beatStatusList[index] = s.curStatus;
					index++;
				}
				NativeInterfaceHelper.setReplayData(beatStatusList, beatLength);
			}
		}
	}

	/**
	 * Records from the current playing position. In score mode it starts the score timer, and it
	 * creates the output file only when starting from position 0, so a resume keeps writing the
	 * existing file.
	 */
	private void startRecord() {
		recordedTime = (long) getPlayingTime();
		JuceJNIHelper.startRecordWithCheck();
		if (gameMode == PlayMode.MODE_SCORE) {
			startUpdateScore();
			if(recordedTime==0){
				JuceJNIHelper.creatWriteFile();
				JuceJNIHelper.startWriteFileThread();
			}
		}
		recordCB.setChecked(true);
	}

	/**
	 * Cancels any previous timer first, so only one runs at a time. Every 100 ms, on the timer
	 * thread, it adds 100 to recordedTime and posts the current native score with its multiplier
	 * to the handler, which updates the views on the main thread. A null score posts nothing.
	 */
	private void startUpdateScore() {
		stopUpdateScore();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				recordedTime += 100;
				ScoreResult score = NativeInterfaceHelper.getGameScore();
				if (score != null) {
					String times = String
							.valueOf((int) (score.curStatus == 0 ? 1 : (score.curScore / score.curStatus)))
							+ "x";
					handler.obtainMessage(TAG_UPDATE_INFO,
							(int) (recordedTime), score.score, times)
							.sendToTarget();
				} 
			}
		}, 100, 100);
	}

	private void stopUpdateScore() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Stops the timer and the checked recording, and unticks the record box.
	 */
	private void stopRecord() {
		stopUpdateScore();
		
		JuceJNIHelper.stopRecordWithCheck();

		recordCB.setChecked(false);
	}

	/**
	 * Shows the play button at full alpha and makes it clickable again, brings back the bottom
	 * bar, cancels any countdown and pauses native play and MIDI. Clearing guitarNeedPlay keeps a
	 * later gate pass from resuming.
	 */
	public void doPause() {
		countingImage.setVisibility(View.VISIBLE);
		countingImage.setOnClickListener(this);
		if (Build.VERSION.SDK_INT > 15) {
			countingImage.setImageAlpha(255);
		} else {
			ViewCompat.setAlpha(countingImage, 1);
		}
		countingImage.setImageResource(R.drawable.game_play_btn);
		bottomContainer.setVisibility(View.VISIBLE);
		playerContainer.setTouchable(false);
		guitarNeedPlay = false;
		getAlphaAnim().cancel();
		NativeInterfaceHelper.doPause();
		NativeInterfaceHelper.midiStop();
	}

	/**
	 * Starts over from the first track. It sets play pending, closes repeat, stops recording,
	 * empties the score list and reapplies the adapter's track selection. It then restarts the
	 * native side on the GL thread before counting in or playing.
	 */
	public void doRestart() {
		guitarNeedPlay = true;
		guitarIsRepeatOpen = false;
		repeatOpenAndCloseBtn.setChecked(false);
		stopRecord();
		if (scoreResults != null) {
			scoreResults.clear();
		} else {
			scoreResults = new ArrayList<ScoreResult>();
		}
		guitarTrackIndex = 0;
		guitarSelected = popAdapter.getTrackSelection();
		popAdapter.applySelection(guitarSelected);
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				NativeInterfaceHelper.changeTracks(guitarTrackIndex);
				NativeInterfaceHelper.doRestart();
			}
		});
		doCountOrPlay();
	}

	/**
	 * Both native speed calls run on the GL thread, and the MIDI call reads the guitarSpeed field
	 * at the moment it runs.
	 */
	public void doChangeSpeed(final float speed) {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				NativeInterfaceHelper.setSpeed(speed);
				NativeInterfaceHelper.midiChangeSpeed(guitarSpeed);
			}
		});
	}

	/**
	 * Only the index is used; it is posted to the GL thread.
	 */
	public void doChangeTracksOrChangeShowState(final Song song,
			final int index, final int showMeasuresInfo) {

		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				NativeInterfaceHelper.changeTracks(index);
			}
		});
	}

	public boolean isRepeatOpen() {
		return repeatOpenAndCloseBtn.isChecked();
	}

	/**
	 * Zero-based index of the measure the native player is currently in.
	 */
	public int getCurrentSelectedMeaureIndex() {
		return NativeInterfaceHelper.getPlayingMeasureIndex();
	}

	/**
	 * Clears the repeat flag, unchecks both repeat toggles and disables the six range controls
	 * together. It then closes repeat on the GL thread and cancels any countdown.
	 */
	public void closeRepeatMode() {
		guitarIsRepeatOpen = false;
		bottomCheckRepeat.setChecked(guitarIsRepeatOpen);
		repeatOpenAndCloseBtn.setChecked(guitarIsRepeatOpen);
		startMeasureIndexAddBtn.setEnabled(guitarIsRepeatOpen);
		startMeasureIndexTextView.setEnabled(guitarIsRepeatOpen);
		startMeasureIndexMinusBtn.setEnabled(guitarIsRepeatOpen);
		endMeasureIndexAddBtn.setEnabled(guitarIsRepeatOpen);
		endMeasureIndexTextView.setEnabled(guitarIsRepeatOpen);
		endMeasureIndexMinusBtn.setEnabled(guitarIsRepeatOpen);
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				NativeInterfaceHelper.closeRepeatMode();
			}
		});
		getAlphaAnim().cancel();
	}

	/**
	 * Sets the repeat flag, checks both repeat toggles and enables the six range controls
	 * together. It cancels any countdown and sends the range to the GL thread.
	 */
	public void openRepeatMode(final int startIndex, final int endIndex) {
		guitarIsRepeatOpen = true;
		bottomCheckRepeat.setChecked(guitarIsRepeatOpen);
		repeatOpenAndCloseBtn.setChecked(guitarIsRepeatOpen);
		startMeasureIndexAddBtn.setEnabled(guitarIsRepeatOpen);
		startMeasureIndexTextView.setEnabled(guitarIsRepeatOpen);
		startMeasureIndexMinusBtn.setEnabled(guitarIsRepeatOpen);
		endMeasureIndexAddBtn.setEnabled(guitarIsRepeatOpen);
		endMeasureIndexTextView.setEnabled(guitarIsRepeatOpen);
		endMeasureIndexMinusBtn.setEnabled(guitarIsRepeatOpen);
		getAlphaAnim().cancel();
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				NativeInterfaceHelper.setRepeatOpen(startIndex, endIndex);
			}
		});
	}

	/**
	 * Shows the index one-based and records the last edit as a start change, so the next play
	 * counts in.
	 */
	public void setRepeatStartIndex(final int startIndex) {
		guitarRepeatLastPosition = false;
		startMeasureIndexTextView.setText(String.valueOf(startIndex + 1));
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				NativeInterfaceHelper.setRepeatStartIndex(startIndex);
			}
		});
	}

	/**
	 * Records the last edit as an end change, so doPlayOrPause starts the next play without
	 * counting.
	 */
	public void setRepeatEndIndex(final int endIndex) {
		guitarRepeatLastPosition = true;
		endMeasureIndexTextView.setText(String.valueOf(endIndex + 1));
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				NativeInterfaceHelper.setRepeatEndIndex(endIndex);
			}
		});
	}

	public int getTotalMeasureCount() {
		return NativeInterfaceHelper.getTotalMeasureCount();
	}

	/**
	 * Total and playing time come from the native player in the same unit, milliseconds, as
	 * TimeUtil formats them.
	 */
	public long getTotalTime() {
		return NativeInterfaceHelper.getTotalTime();
	}

	public double getPlayingTime() {
		return NativeInterfaceHelper.getPlayingTime();
	}

	/**
	 * Counting down counts as playing, so a click during the countdown pauses rather than starting
	 * a second time.
	 */
	public boolean isPlaying() {
		return isCounting || NativeInterfaceHelper.isPlaying();
	}

	/**
	 * While playing or counting, a click pauses and stops recording. Otherwise, with repeat on, an
	 * end-index edit plays at once and clears its flag, and any other state counts in. Without
	 * repeat, a position equal to the total restarts from the beginning, and any other position
	 * resumes.
	 */
	@Override
	public void doPlayOrPause() {
		if (isPlaying()) {
			doPause();
			stopRecord();
		} else {
			if (guitarIsRepeatOpen) {
				if (guitarRepeatLastPosition) {
					guitarRepeatLastPosition = false;
					countingImage.setVisibility(View.GONE);
					doPlay();
				} else {
					doCountOrPlay();
				}
			} else {
				if (getPlayingTime() == getTotalTime()) {
					doRestart();
				} else {
					doCountOrPlay();
				}
			}
		}
	}

	private GuitarPlayTimeCheckView guitarPlayTimeCheckView;
	
	/**
	 * Recomputes the fret as track capo plus offset and updates the buttons and labels. Up stays
	 * enabled below maxDonwUp and down above minDownUp, and both are off when isEnable is false.
	 * With capo 2 and offset 3 the fret is 5, and up stays on since 3 < 8. A fret of 0 clears the
	 * label.
	 */
	private void setCapo(boolean isEnable) {
		evtatiaCapo = defaultCapo + updownCapoValue;
		checkSetingUpDownCapo.setEnabled(isEnable);
		upCapoBtn.setEnabled(isEnable ? updownCapoValue < maxDonwUp : false);
		downCapoBtn.setEnabled(isEnable ? updownCapoValue > minDownUp : false);
		capeValueTv.setText(String.valueOf(evtatiaCapo));
		capeText.setText(evtatiaCapo == 0 ? null : "变调夹 = " + evtatiaCapo + "品");
	}
}
