/*
 * Shows a full-screen alarm that vibrates, loops a bundled sound and displays the current time
 * until the user slides the button to the right. onCreate binds the views, posts a tick one second
 * later, starts vibration, then prepares and plays localnotify.mp3 from the assets. A docked right
 * slide asks AlarmScheduler to schedule the alarm and closes the screen; onStop raises the stopped
 * flag and halts both vibration and sound. The completion listener and the tick runnable share the
 * stopped and shouldPlay flags.
 */
package me.evtatia.app.ui.activity.settings;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.evtatia.app.ui.activity.base.BaseUmengActivity;
import me.evtatia.app.ui.widget.SlideButtonView;
import me.evtatia.app.ui.widget.SlipEntity;
import me.evtatia.app.util2.AlarmScheduler;

public class SettingRemindActionActivity extends BaseUmengActivity {

	private SlideButtonView slideButton;
	private TextView timeView;

	private Vibrator vibrator;

	private Handler handler = new Handler();
	/**
	 * "hh" is a 12-hour clock with no AM/PM marker, so 14:05 is shown as 02:05.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm",
			Locale.getDefault());

	private boolean stopped = false;

	private MediaPlayer player;
	private boolean shouldPlay = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_remind_action);

		initViews();
		initSlider();
		startVibrate();
		initPlayer();
		// The player is created inside initPlayer, so start must come after it. If prepare failed,
		// the IOException was only printed.
		player.start();
	}

	private void initPlayer() {
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Marks the sound for replay on the next tick unless the screen has already
				// stopped.
				if (stopped) {
					shouldPlay = false;
				} else {
					shouldPlay = true;
				}
			}
		});

		try {
			AssetFileDescriptor afd = getAssets().openFd("localnotify.mp3");
			player.setLooping(true);
			player.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			player.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void startVibrate() {
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// The first 100 is the delay before vibrating; then 900 on, 100 off, 900 on. Repeat index
		// 2 loops from the third entry, so the cycle of 100 ms off and 900 ms on keeps going until
		// cancel.
		long[] pattern = { 100, 900, 100, 900 };
		vibrator.vibrate(pattern, 2);
	}

	private void initSlider() {
		slideButton.setOnSlipListener(new SlideButtonView.SlipListener() {

			@Override
			public void onSlipLeft(SlipEntity entity, MotionEvent e,
					boolean dock) {
				Log.v("Left", Boolean.toString(dock));
			}

			@Override
			public void onSlipRight(SlipEntity entity, MotionEvent e,
					boolean dock) {
				Log.v("Right", Boolean.toString(dock));
				// Only a docked right slide dismisses the alarm; partial slides and left slides
				// just log.
				if (dock) {
					AlarmScheduler.getInstance().scheduleAlarm();
					finish();
				}
			}

			@Override
			public void onSlipMoved(SlipEntity entity, MotionEvent e,
					float dockPer) {
				Log.v("Dock", "dockPer:" + dockPer);
			}
		});
	}

	/**
	 * Posted once from initViews and never reposted here, so the clock refresh and replay check
	 * run a single time, one second after creation.
	 */
	private Runnable alarmRunnable = new Runnable() {
		@Override
		public void run() {
			if (!stopped) {
				updateTime();

				/**
				 * 此处进行播放
				 */
				if (shouldPlay) {
					shouldPlay = false;
					player.start();
				}
			}
		}
	};

	private void initViews() {
		slideButton = (SlideButtonView) findViewById(R.id.slide_btn);
		timeView = (TextView) findViewById(R.id.time_view);

		updateTime();
		handler.postDelayed(alarmRunnable, 1000);
	}

	private void updateTime() {
		Calendar ca = Calendar.getInstance();
		long time = ca.getTimeInMillis();
		String timeStr = timeFormat.format(new Date(time));
		timeView.setText(timeStr);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The flag is set before stopping, so a later tick or completion callback cannot schedule
		// another replay.
		stopped = true;
		vibrator.cancel();
		player.stop();
	}
}
