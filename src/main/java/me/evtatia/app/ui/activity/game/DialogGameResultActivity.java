/*
 * Dialog-style activity that shows a game's score and play results from intent extras, with an
 * optional level-up notice, and lets the player save the session recording as a work. Saving hands
 * the recorded file to Mp3Encoder, whose results arrive through EncodeListener. When the work is
 * already saved, a save request opens the work-info screen instead. A successful WorkSaveEvent
 * from the application bus finishes with RESULT_OK. Closing with auto-record on and nothing saved
 * or failed shows a discard-or-save warning. The result code set before finishing tells the caller
 * whether the work was saved, cancelled or abandoned.
 */
package me.evtatia.app.ui.activity.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.example.mp3encodedemo.Mp3Encoder;
import com.example.mp3encodedemo.RecordFileUtils;
import com.squareup.otto.Subscribe;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.model.GuitarProInfor;
import me.evtatia.app.model.PlayResult;
import me.evtatia.app.model.ReplayScoreEntity;
import me.evtatia.app.model.ScoreResult;
import me.evtatia.app.model.WorkInfor;
import me.evtatia.app.model.WorkSaveEvent;
import me.evtatia.app.ui.activity.FeedAddWorkInfoActivity;
import me.evtatia.app.ui.dialog.ConfirmDialog;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.ui.widget.GameResultShowView;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.util.AppSettings;

/**
 * 游戏结果主对话框活动
 *  
 */
public class DialogGameResultActivity extends FragmentActivity implements 
	View.OnClickListener, GameResultShowView.ResultViewActionListener {
	/**
	 * 未保存作品的警告框
	 */
	private ConfirmDialog saveWarningDialog;
	
	/**
	 * 保存作品的进度框
	 */
	private LoadingDialog progressDialog;

	/**
	 * 结果显示的view
	 */
	GameResultShowView resultView;
	
	private View rootView;
	
	/**
	 * 结果显示界面的升级信息
	 */
	private RelativeLayout upgradeContainer;
	
	/**
	 * 结果显示界面的升级信息
	 */
	private TextView upgradeInfoView;
	
	/**
	 * 结果显示界面的升级关闭按钮
	 */
	private View upgradeCloseView;
	
	/**
	 * 关闭结果/档案录入界面回调的结果
	 */
	int resultCode = 0;
	
	/**
	 * mp3encoder
	 */
	private Mp3Encoder mp3Encoder;
	
	long saveStartTime;

	/**
	 * 作品是否保存过
	 */
	boolean isWorkSaved;
	
	ReplayScoreEntity replayEntity;
	WorkInfor workInfo;
	boolean recordFailed;
	
	PlayResult playResult;
	
	ScoreResult scoreResult;
	
	int tempo;
	
	long duration;
	
	/**
	 * 谱子信息
	 */
	GuitarProInfor guitarProInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered once here and unregistered in onDestroy, so a save event still arrives
		// while the work info screen is on top.
		EvtaTiaApplication.getBus().register(this);
		rootView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.dialog_activity_game_result, null);

		rootView.setDrawingCacheEnabled(true);
		setContentView(rootView);

		scoreResult = (ScoreResult) getIntent().getSerializableExtra(
				"score_result");
		playResult = (PlayResult) getIntent().getSerializableExtra(
				"play_result");
		replayEntity = (ReplayScoreEntity) getIntent().getSerializableExtra(
				"replay_entity");
		// Defaults are a tempo of 120 and a duration of 0 when these extras are absent.
		tempo = getIntent().getIntExtra("tempo", 120);
		duration = getIntent().getLongExtra("duration", 0);
		// initViews reads guitarProInfo, so this extra must be read before that call and must be
		// present.
		guitarProInfo = (GuitarProInfor) getIntent().getSerializableExtra("key_guitar_pro_infor");

		initViews();

		if (playResult != null) {
			// 升级内容
			if (!TextUtils.isEmpty(playResult.getUpgrade())) {
				// Integer.valueOf throws NumberFormatException on a non-numeric string; the empty
				// case is excluded just above.
				int upgrade = Integer.valueOf(playResult.getUpgrade());
				String[] levels = getResources().getStringArray(R.array.upgrade_level);
				String upgradeString = null;
				// Levels are one-based: with 5 entries, upgrade 3 shows levels[2], upgrade 9 is
				// clamped to levels[4], and 0 falls to levels[0].
				if (upgrade > levels.length) {
					upgradeString = levels[levels.length-1];
				} else if(upgrade > 0){
					upgradeString = levels[upgrade - 1];
				} else {
					upgradeString = levels[upgrade];
				}
				upgradeInfoView.setText(upgradeString);
				upgradeContainer.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the bus stops delivering events once the
		// activity is gone.
		EvtaTiaApplication.getBus().unregister(this);
	}

	@Subscribe
	public void hasSaveWork(WorkSaveEvent event) {
		// On success the activity finishes with RESULT_OK. On failure, handling is posted to the
		// result view so it runs on the UI thread.
		if (event != null) {
			if (event.isSuccess()) {
				resultCode = RESULT_OK;
				setResult(resultCode);
				finish();
			} else {
				resultView.post(new SaveFailureRunnable(this));
			}
		} 
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key events skip super and return false, so the activity's own back handling is
		// never reached; every other key dispatches normally.
		boolean intercept = true;
		switch(event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK :
				intercept = false;
				break;
		}
		if (intercept) {
			return super.dispatchKeyEvent(event);
		} else {
			return false;
		}
	}

	/**
	 * 初始化显示view
	 */
	private void initViews() {
		// The left button discards and the right button saves; both are handled in onClick below.
		saveWarningDialog = new ConfirmDialog(this);
		saveWarningDialog.setCancelable(true);
		saveWarningDialog.setCanceledOnTouchOutside(false);
		saveWarningDialog.getLeftButton().setOnClickListener(this);
		saveWarningDialog.getRightButton().setOnClickListener(this);
		saveWarningDialog.getTitleView().setText("警告");
		saveWarningDialog.setMessage("没有保存的作品将会被丢弃");
		saveWarningDialog.getLeftButton().setText("丢弃");
		saveWarningDialog.getRightButton().setText("保存并发布");
		
		progressDialog = new LoadingDialog(this);

		upgradeContainer = (RelativeLayout) findViewById(R.id.upgrade_container);
		upgradeInfoView = (TextView) findViewById(R.id.upgrade_infor);
		upgradeCloseView = findViewById(R.id.upgrade_container_close);
		upgradeCloseView.setVisibility(View.VISIBLE);
		upgradeCloseView.setOnClickListener(this);

		// The encoder comes from getInstance, and the listener set here receives its encoding
		// callbacks.
		mp3Encoder = Mp3Encoder.getInstance().init(this);
		mp3Encoder.setOnEncodeListener(new EncodeListener(this));

		resultView = (GameResultShowView) findViewById(R.id.result_view);
		
		resultView.setDrawingCacheEnabled(true);
		resultView.setOnBoardClickListener(this);
		// The save option follows the auto-record default setting.
		resultView.setSaveable(AppSettings.isAutoRecordDefault());
		resultView.invalidate();
		resultView.showResult(guitarProInfo.getName(), guitarProInfo.getIndex(), playResult,
				scoreResult);
	}

	@Override
	public void onCloseRequested() {
		// The warning appears only when auto-record is on and the work is neither saved nor marked
		// as failed; otherwise the dialog closes with RESULT_CANCELED.
		if (AppSettings.isAutoRecordDefault() && !isWorkSaved && !recordFailed) {
			saveWarningDialog.show();
		} else {
			resultCode = RESULT_CANCELED;
			setResult(resultCode);
			finish();
		}
	}

	/**
	 * 响应录音保存和提交步骤
	 *
	 */
	@Override
	public void onSaveRequested() {
		if (isWorkSaved) { // 从提交作品到提交信息
			// Second step: the saved work and replay data go to the info screen, and the save
			// option is switched off on the result view.
			Intent intent = FeedAddWorkInfoActivity.createIntent(this, workInfo, replayEntity);
			startActivity(intent);

			resultView.setSaveable(false);
			resultView.invalidate();
		} else {
			RecordFileUtils.getInstance();
			String path = RecordFileUtils.getRecordPath(this);
			// A missing recording sets recordFailed, which later lets a close request skip the
			// warning.
			if (FileUtils2.exists(path)) {
				progressDialog.show();
				progressDialog.setMessage("正在保存作品...");
				resultView.setEnabled(false);
				// The result view is disabled while encoding runs, and the start time in
				// milliseconds is passed as the encoder's string argument.
				saveStartTime = System.currentTimeMillis();
				mp3Encoder.encode(path, String.valueOf(saveStartTime));
			} else {
				recordFailed = true;
				ToastUtil.showToast(getApplicationContext(), "作品录制失败");
			}
		}
	}

	@Override
	public void onDiscardRequested() {
		// 主动放弃
		resultCode = 11001;
		setResult(resultCode);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == saveWarningDialog.getLeftButton()) { // 不保存， 直接关闭
			saveWarningDialog.dismiss();
			// Discard uses the current resultCode, which is normally still 0, i.e.
			// RESULT_CANCELED.
			setResult(resultCode);
			finish();
		} else if (v == saveWarningDialog.getRightButton()) { // 保存
			saveWarningDialog.dismiss();
			// Saving from the warning goes through the same path as the save button.
			onSaveRequested();
		} else if (v == upgradeCloseView) {
			upgradeContainer.setVisibility(View.GONE);
		}
	}
}
