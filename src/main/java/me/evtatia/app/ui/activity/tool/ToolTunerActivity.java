/*
 * A guitar tuner screen. A shared ToneRecognizer listens only between onResume and onPause and
 * reports tones to a listener. Right-channel tones drive the display board, and in auto mode they
 * also pick the string being tuned. Tapping a string switches to manual mode, plays that string's
 * reference sample and sets the board's target. The intent's orientation extra picks the layout.
 * onCreate needs setupNoVoiceDialog before the recognizer's timeout can fire, and initViews before
 * loadSounds and bindListeners.
 */
package me.evtatia.app.ui.activity.tool;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalrabex.juce.JuceJNIHelper;
import com.calmetro.evtatia.R;

import fileselector.files.AccessChecker;

import me.evtatia.app.audio.ToneData;
import me.evtatia.app.audio.ToneRecognizer;
import me.evtatia.app.ui.dialog.RemindDialog;
import me.evtatia.app.ui.activity.FullscreenVideoActivity;
import me.evtatia.app.ui.activity.base.BaseUmengActivity;
import me.evtatia.app.ui.widget.TunerGuitarView;
import me.evtatia.app.ui.widget.TunerShowBoardView;
import me.evtatia.app.util.DebugLog;
import me.evtatia.app.util.DialogUtil;

public class ToolTunerActivity extends BaseUmengActivity implements
		View.OnClickListener, TunerGuitarView.StringClickListener {

	/**
	 * Read from the orientation extra; without it the value stays false and the screen is
	 * landscape.
	 */
	protected boolean portrait;
	protected ImageView autoButton;
	protected TunerGuitarView guitarView;
	protected TunerShowBoardView showBoard;
	private View backButton;
	private View guideView;
	private ToneRecognizer toneDetector;
	private boolean resultRight;
	private SoundPool soundPool;
	/**
	 * Starts true. The auto button toggles it, and a string tap forces it false.
	 */
	private boolean autoMode = true;

	/**
	 * Updated on every right-channel tone and used for the 2000 ms silence check.
	 */
	long lastVoiceTime;
	/**
	 * The sample at index i is loaded into soundIds[i], and onStringClick plays soundIds[index]
	 * for the string index the guitar view reports.
	 */
	private int[] stringRawIds = new int[] { R.raw.string_e2, R.raw.string_b,
			R.raw.string_g, R.raw.string_d, R.raw.string_a, R.raw.string_e1 };
	private int[] soundIds = new int[stringRawIds.length];
	private View adButton;

	private RemindDialog noVoiceDialog;


    /**
     * Builds one dialog that is shared by the native no-voice callback and the recognizer's
     * onTimeout. Its right button opens the settings screen.
     */
    private void setupNoVoiceDialog() {
        noVoiceDialog = new RemindDialog(this);
        noVoiceDialog.setLeftText("返回");
        noVoiceDialog.setRightText("去设置");
        noVoiceDialog.setInfoText("未检测到麦克风声音录入,请检测是否开启录音权限.或者被第三方软件拦截");
        noVoiceDialog.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AccessChecker.openSettings(ToolTunerActivity.this);
            }
        });
        // Native voice checking is turned on before the recognizer starts in onResume, so a silent
        // microphone shows the dialog with a link to the permission settings.
        JuceJNIHelper.setStartCheckVoice(true);
        JuceJNIHelper.setVoiceCheck(new JuceJNIHelper.IVoiceCheck() {

            @Override
            public void onNoVoiceCallback() {
                DialogUtil.showDialog(noVoiceDialog);
            }
        });

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setupNoVoiceDialog();
        ToneRecognizer.setTimedOut(true);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The intent extra wins over the current field value, which defaults to false.
		portrait = getIntent().getBooleanExtra("orientation", portrait);
		setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(portrait ? R.layout.activity_tool_tuner_port
				: R.layout.activity_tool_tuner);
		initViews();
		loadSounds();
		bindListeners();

	}

	@Override
	public void finish() {
		if (portrait && isRightResult()) {
		}
		super.finish();
	}

	protected void loadSounds() {
		// At most 4 samples play at once on the music stream. Loading is asynchronous, and each
		// call returns an id at once.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		for (int i = 0; i < stringRawIds.length; i++) {
			soundIds[i] = soundPool.load(this, stringRawIds[i], 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The detector starts in onResume and stops in onPause.
		toneDetector.start();
		showBoard.startWaveAnimation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the shared detector so it does not keep listening while the screen is in the
		// background.
		toneDetector.stop();
		showBoard.cancelAnimations();
	}

	/**
	 * If no app can handle the store link, the exception is only printed and the user gets no
	 * feedback.
	 */
	public void openMarket(String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		adButton = findViewById(R.id.ad_button);
		if (adButton != null) {
			adButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openMarket("com.example.music");
				}
			});
		}
		// The recognizer is a shared instance, so this listener replaces any listener set earlier.
		toneDetector = ToneRecognizer.getInstance();
		toneDetector.applyDefaultFilter();
		toneDetector.setListener(new ToneRecognizer.ToneListener() {

			@Override
			public void onTones(ToneData leftTone, ToneData rightTone) {
				// The left channel is only logged; all tuning uses the right channel.
				if (leftTone != null) {
					DebugLog.logDebug("***************" + leftTone.getFre());
				}
				if (rightTone != null) {
                    lastVoiceTime = System.currentTimeMillis();


					guitarView.setIsRunning(true);
					float fre = rightTone.getFre();
					showBoard.setShowStringName(true);
					if (autoMode) {
						// A detected string index is used only if it lies within 0..5 and differs
						// from the current selection. For example, with string 2 selected, a
						// result of 4 moves the board and the guitar to string 4, while a result
						// of 2 or -1 changes nothing.
						int i = toneDetector.findStringIndex(
								guitarView.getSelectedStringIndex(),
								rightTone.getFre());
						if (i >= 0 && i <= 5
								&& i != guitarView.getSelectedStringIndex()) {
							showBoard.setTunerChannel(
                                    ToneRecognizer.STANDARD_STRINGS.get(i),
									autoMode);
							guitarView.setSelectedStringIndex(i);

						}
					}
					// The frequency goes to the board on every right-channel tone, in both modes.
					showBoard.setChannelValue(fre);
				} else {
                    // The guitar stops showing activity only after 2 s without a right-channel
                    // tone. For example, a null tone 1500 ms after the last one keeps it running,
                    // while one at 2100 ms stops it. The level line is reset on every null tone.
                    if (System.currentTimeMillis()-lastVoiceTime>2000){
                        guitarView.setIsRunning(false);
                    }
					showBoard.resetLevelLine();
				}
			}

            @Override
            public void onTimeout() {
                DialogUtil.showDialog(noVoiceDialog);

            }
        });
		// The tone listener above reads guitarView and showBoard. Callbacks are only expected
		// after onResume, which comes after both are assigned here.
		guitarView = (TunerGuitarView) findViewById(R.id.tuner_guitar);
		guitarView.updateLayout(portrait);
		showBoard = (TunerShowBoardView) findViewById(R.id.show_board);
		// Records a successful tuning and marks that string on the guitar view.
		showBoard.setOnTunerRightListener(new TunerShowBoardView.TunerRightListener() {
			@Override
			public void onRight(int stringIndex) {
				guitarView.setResultRight(stringIndex);
				resultRight = true;
			}
		});
		autoButton = (ImageView) findViewById(R.id.auto_btn);

		backButton = findViewById(R.id.back_btn);
		guideView = findViewById(R.id.guide);
		// Redraws the board each time its surface is created.
		showBoard.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				showBoard.redraw();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Views are matched by identity against the fields set in initViews.
		if (view == backButton) {
			finish();
		} else if (guideView == view) {
            startActivity(FullscreenVideoActivity.createIntent(this, "http://media.example/video/tuner.mp4"));
        } else if (autoButton == view) {
			// The button image and the guitar view both follow the new mode.
			autoMode = !autoMode;
			guitarView.setIsAudo(autoMode);
			if (autoMode) {
				autoButton.setImageResource(R.drawable.img_auto);
			} else {
				autoButton.setImageResource(R.drawable.img_unauto);
			}
		}
	}

	protected boolean isRightResult() {
		return resultRight;
	}

	@Override
	public void onStringClick(TunerGuitarView guitarView, int index) {
		if (this.guitarView == guitarView) {
			autoMode = false;
			this.guitarView.setIsAudo(autoMode);
			autoButton.setImageResource(R.drawable.img_unauto);
			soundPool.play(soundIds[index], 1, 1, 1, 0, 1);
			showBoard.setTunerChannel(ToneRecognizer.STANDARD_STRINGS.get(index),
					autoMode);
		}

	}

	/**
	 * Must run after initViews, because it dereferences the fields assigned there.
	 */
	private void bindListeners() {
		guitarView.setOnButtonsClickListener(this);
		guideView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		autoButton.setOnClickListener(this);
	}

}
