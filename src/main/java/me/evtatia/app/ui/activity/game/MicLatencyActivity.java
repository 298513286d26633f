/*
 * Measures microphone recording latency by playing a bundled PCM tone while recording, then
 * finding how far into the recording the tone appears. onCreate writes the tone file, registers
 * packageReceiver and starts a test. The receiver fills recordBuffer from the first 16 packets
 * and, on packet 30, has showTestResult run detectLatency and store the result in
 * PreferenceHelper. A 500 ms timer reports failure if no packet arrives, and the retry button
 * restarts the test.
 */
package me.evtatia.app.ui.activity.game;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrabex.juce.JuceActivity;
import com.jalrabex.juce.JuceJNIHelper;
import com.calmetro.evtatia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.audio.CoreRecognize;
import me.evtatia.app.audio.ToneData;
import me.evtatia.app.model.GuitarProInfor;
import me.evtatia.app.util.DebugLog;
import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.util.PreferenceHelper;

import org.cocos2dx.cpp.AudioData;

public class MicLatencyActivity extends JuceActivity{
	//记录延迟对比文字
	private String latencyLog = "";
	private TextView stateText;//当前检测状态
	private TextView resultText;//检测结果
	private TextView testText;
	private AudioManager audioManager;
	private Button startRecordButton;
	private Button skipButton;
	private ImageView animView;//动画
	private boolean testStarted = false;

	private boolean dataReceived = false;
	private int packetCount = 0;
	/**
	 * Holds 16 packets of 2048 samples each (16 × 2048 = 32768), which detectLatency scans.
	 */
	private float[] recordBuffer =  new float[32768];//记录录音包

	private String pcmPath = "";

	private GuitarProInfor proInfor;

	static {
		System.loadLibrary("AudioAnalyze");
		System.loadLibrary("juce_jni");
		System.loadLibrary("evtatia");
	}

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mic_latency);
		proInfor = (GuitarProInfor) getIntent().getSerializableExtra("key_guitar_pro_infor");
		initViews();
		prepareTestAudio();
		startTest();
	}
	private void initViews(){
		stateText = (TextView) findViewById(R.id.tvState);
		testText = (TextView) findViewById(R.id.tvTest);
		resultText = (TextView) findViewById(R.id.tvResult);
		startRecordButton = (Button) findViewById(R.id.btnStartRecord);
		skipButton =(Button) findViewById(R.id.btnSkip);
		startRecordButton.setOnClickListener(startTestListener);
		skipButton.setOnClickListener(skipListener);
		animView = (ImageView) findViewById(R.id.ivAnim);
		AnimationDrawable animationDrawable = (AnimationDrawable) animView.getBackground(); // 得到AnimationDrawable对象
		animationDrawable.start();
	}

	@Override
	protected void onDestroy() {
		stopAudio();
		// Unregistering the receiver keeps native packet callbacks from reaching this activity
		// after it is destroyed.
		JuceJNIHelper.setReceivePackageData(null);
		super.onDestroy();
	}

	private void goNext(){
		stopAudio();
		JuceJNIHelper.setReceivePackageData(null);
		finish();
		SharedPreferences shopPreferences = EvtaTiaApplication.getInstance().getPreferences();
		// The guide opens only while this flag is unset. It defaults to true and is set to false
		// after the first guide launch, so later runs go straight to the game with the same
		// GuitarProInfor.
		boolean isAlertShow = shopPreferences.getBoolean("me_evtatia_app_ui_dialog_GameAlertDialog", true);
		if(isAlertShow) {
			startActivity(new Intent(this, GameNoviceGuideActivity.class).putExtra("key_guitar_pro_infor", proInfor));
			shopPreferences.edit().putBoolean("me_evtatia_app_ui_dialog_GameAlertDialog", false).commit();
		}else {
			Intent intent = new Intent(this, GuitarGameActivity.class);
			intent.putExtra("key_guitar_pro_infor", proInfor);
			startActivity(intent);
		}
	}


	private void prepareTestAudio(){
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		//调整音量至最大
		int maxVolume = audioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		//生成PCM文件路径
		pcmPath = FileUtils2.getCacheDir(this, "soundCache");
		pcmPath += File.separator + "string_a" + ".pcm";
		//判断是否已经生成
		boolean fileExists = FileUtils2.exists(pcmPath);
		// The raw resource is copied to the cache only when the file is absent, so later launches
		// reuse it; a copy error is only printed.
		if (!fileExists) {
			InputStream inputStream = getResources().openRawResource(R.raw.pcm_string_a);
			FileOutputStream out = null;
			try {
				byte[] buffer = new byte[inputStream.available()];
				inputStream.read(buffer);
				out = new FileOutputStream(pcmPath);
				out.write(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {// 关闭读入流
					try {
						inputStream.close();
					} catch (IOException e) {
						DebugLog.logVerbose(e.getMessage());
					}
				}
				if (out != null) {// 关闭流
					try {
						out.close();
					} catch (IOException e) {
						DebugLog.logVerbose(e.getMessage());
					}
				}
			}
		}
		JuceJNIHelper.setReceivePackageData(packageReceiver);
	}

	private OnClickListener startTestListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			stateText.setText("正在检测...");
			startTest();
		}
	};
	private OnClickListener skipListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			goNext();
		}
	};

	private void startTest(){
		// Resetting dataReceived makes the receiver treat the next packet as packet 0 of a fresh
		// run.
		dataReceived = false;
		testStarted = false;
		resultText.postDelayed(new Runnable() {
			@Override
			public void run() {
				// If no packet has arrived 500 ms after starting, the test is shown as failed; the
				// failure text tells the user to check the record permission.
				if(!dataReceived){
					showTestFailed();
				}
			}
		}, 500);
		// Stopping and clearing first lets a retry restart even while a previous run is still
		// playing or recording.
		JuceJNIHelper.stopPlayPCM();
		JuceJNIHelper.stopRecord();
		JuceJNIHelper.clearPCMPath();
		JuceJNIHelper.setPlayPCMPath(pcmPath);
		JuceJNIHelper.startRecord();
		JuceJNIHelper.startPlayPCM();
	}

	private void showTestResult(){
		stopAudio();
		if(saveLatencyResult()) {
			stateText.setText("检测成功");
			resultText.setText("声音检测成功" + "\n" + "请点击右上角\"下一步\"按钮进入下一页");
			skipButton.setText("下一步");
		}else{
			showTestFailed();
		}
	}

	private void showTestFailed(){
		stateText.setText("检测失败");
		startRecordButton.setVisibility(View.VISIBLE);
		resultText.setText("声音检测失败," + "请检查系统或第三方权限管理屏蔽掉了本APP的录音功能." + "\n" + "请在打开本APP录音权限后回到本页," + "将音量调整到最大," + "并重新测试");
	}

	private JuceJNIHelper.IReceivePackageData packageReceiver = new JuceJNIHelper.IReceivePackageData(){

		@Override
		public void onReceivePackageData(AudioData packetData) {
			if(!dataReceived) {
				dataReceived = true;
				packetCount = 0;
			}
			// Packet n is copied to offset n × 2048; for example, packet 15 fills samples 30720 to
			// 32767, so each packet must hold at most 2048 samples. Packets 16 to 29 are dropped.
			// Packet 30, the 31st, triggers the result on the UI thread.
			if(packetCount < 16){//从第0包开始导入数据,只取前16个包
				System.arraycopy(packetData.getData(), 0, recordBuffer, packetCount * 2048, packetData.getData().length);
			}else if(packetCount == 30){//第30包时显示检测结果
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showTestResult();
					}
				});
			}
			packetCount++;
		}
	};

	private void stopAudio(){
		// The native stop calls are posted to the UI thread, so this can be called from any
		// thread, but the stop runs after the caller's current UI work.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JuceJNIHelper.stopPlayPCM();
				JuceJNIHelper.stopRecord();
				JuceJNIHelper.clearPCMPath();
			}
		});
	}

	//执行数据对比,检测录音延迟
	private boolean saveLatencyResult(){
		int latency = detectLatency();
		// A non-negative latency in milliseconds is saved together with a flag marking it as
		// present; -1 saves nothing.
		if( latency > -1) {//检测成功的情况
			PreferenceHelper.getInstance().putInt("audio_latency_value", latency);
			PreferenceHelper.getInstance().putBoolean("is_audio_latency_exist", true);
			return true;
		}else {
			return false;
		}
	}

	//计算录音延迟
	private int detectLatency(){
		float[] currentMc = new float[2048];
		// Window i starts at sample i × 32 and spans 2048 samples. The last window, i = 959,
		// covers samples 30688 to 32735, which fits inside the buffer. The first window whose
		// frequency is between 103 and 113 gives the latency; for example, a match at i = 40
		// returns 40 ms. If nothing matches, it returns -1.
		for (int i = 0; i < 960; i++) {//步长1毫秒(32个采样点),共计960步
			System.arraycopy(recordBuffer, i * 32, currentMc, 0, 2048);
			final ToneData tone = CoreRecognize.tune(currentMc, 2048, 32000);
			if(tone.getFre() >= 103 && tone.getFre() <= 113){
				// latencyLog is never cleared, so the displayed text grows with each successful
				// retry.
				latencyLog = latencyLog + "相差时间:" + i + "毫秒" + "\n";
				Log.e("", "Latency____________________"  + i);
				testText.post(new Runnable() {
					@Override
					public void run() {
						testText.setText(latencyLog);
					}
				});

				return i;
			}
		}
		return -1;
	}
}
