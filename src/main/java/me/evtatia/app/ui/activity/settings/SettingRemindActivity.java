/*
 * Edits the reminder: an on/off switch, a 24-hour time picker and seven day check boxes. onCreate
 * reads the stored state from AppSettings. loadSettings then copies the time and days into the
 * views and binds listeners that keep remindCalendar and selectedDays current. Days are stored as
 * a comma-separated string of box indexes, such as "0,2,6". Save writes the switch, days and time
 * back, sets EvtaTiaApplication.testMode and asks AlarmScheduler to schedule. It does this only
 * when hasChanges finds a difference; otherwise it shows a toast and stays open.
 */
package me.evtatia.app.ui.activity.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.calmetro.evtatia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.AppSettings;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.util2.AlarmScheduler;

public class SettingRemindActivity extends BaseActivity implements
		View.OnClickListener {

	private View backButton, saveButton;
	private CheckBox remindSwitch;
	private LinearLayout infoContainer;
	private TimePicker timePicker;

	/**
	 * Holds the chosen hour and minute; its other fields start at the current moment, and
	 * saveSettings stores its millis.
	 */
	private Calendar remindCalendar = Calendar.getInstance();
	private List<CheckBox> dayBoxes;

	/**
	 * Selected day indexes as strings, rebuilt from the boxes by collectSelectedDays after every
	 * box change.
	 */
	private String[] selectedDays;
	/**
	 * Comes from the "isremindon" extra; bindListeners applies it to the switch after the stored
	 * mode has been shown.
	 */
	private boolean initialRemindOn = false;

	private boolean pendingFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_remind);

		backButton = findViewById(R.id.actionbar_back);
		saveButton = findViewById(R.id.save);

		initialRemindOn = getIntent().getBooleanExtra("isremindon", false);

		infoContainer = (LinearLayout) findViewById(R.id.remind_info_container);
		remindSwitch = (CheckBox) findViewById(R.id.remind_btn);

		timePicker = (TimePicker) findViewById(R.id.remind_time_picker);
		timePicker.setIs24HourView(true);

		remindSwitch.setChecked(AppSettings.isOpenCloseMode());

		dayBoxes = new ArrayList<CheckBox>();
		// Boxes are looked up by the ids item_btn0 through item_btn6, so a list index equals the
		// stored day index.
		for (int i = 0; i < 7; i++) {
			CheckBox box = (CheckBox) findViewById(getResources()
					.getIdentifier("item_btn" + i, "id", getPackageName()));
			dayBoxes.add(box);
		}

		// Set from the stored mode before any listener exists. The later setChecked in
		// bindListeners changes visibility only through the listener, and only if the value
		// differs.
		setInfoVisible(remindSwitch.isChecked());

		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		loadSettings();
	}

	private void setInfoVisible(boolean vi) {
		if (vi) {
			infoContainer.setVisibility(View.VISIBLE);
		} else {
			infoContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs when the switch toggles. If no day is selected, it checks all seven boxes and rebuilds
	 * selectedDays, giving "0" through "6".
	 */
	private void ensureDaysSelected() {
		boolean selected = (selectedDays != null) && selectedDays.length != 0;
		if (!selected) {
			for (CheckBox box : dayBoxes) {
				box.setChecked(true);
			}
			collectSelectedDays();
		}
	}

	private void loadSettings() {
		remindCalendar.setTimeInMillis(AppSettings.getAlarmTime());
		// The picker uses only the hour and minute of the stored millis.
		timePicker.setCurrentHour(remindCalendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(remindCalendar.get(Calendar.MINUTE));
		selectedDays = AppSettings.getAlarmDaysArray();
		applyDays();
		bindListeners();
	}

	private void applyDays() {
		if (selectedDays != null && selectedDays.length > 0
				&& !ListUtils.isEmpty(dayBoxes)) {
			for (int i = 0; i < selectedDays.length; i++) {
				try {
					// Non-numeric entries are printed and skipped, and indexes of 7 or more are
					// ignored. A negative index throws, and the same catch absorbs it.
					int dayIndex = Integer.parseInt(selectedDays[i]);
					if (dayIndex < dayBoxes.size()) {
						dayBoxes.get(dayIndex).setChecked(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		bindListeners();
	}

	private void bindListeners() {
		remindSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						MobclickAgent.onEvent(SettingRemindActivity.this,
								"ReminderSwitch");
						ensureDaysSelected();
						setInfoVisible(isChecked);
					}
				});

		timePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						// Zeroing the seconds makes the stored time fall on the minute; the date
						// part of remindCalendar is left as it was.
						remindCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						remindCalendar.set(Calendar.MINUTE, minute);
						remindCalendar.set(Calendar.SECOND, 0);
					}
				});

		for (int i = 0; i < dayBoxes.size(); i++) {
			dayBoxes.get(i).setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							collectSelectedDays();
						}
					});
		}
		// If this differs from the current state it fires the switch listener, which logs the
		// analytics event, fills empty days and updates visibility.
		remindSwitch.setChecked(initialRemindOn);
	}

	/**
	 * Reports a change if the switch differs from the stored mode. Otherwise it compares the
	 * stored hour, minute and day string with the picker and the current selection. For example,
	 * stored "1,3" with boxes 1 and 3 checked builds "1,3", which counts as unchanged.
	 */
	private boolean hasChanges() {
		boolean result = false;
		if (AppSettings.isOpenCloseMode() != remindSwitch.isChecked()) {
			result = true;
		} else {
			long alarmTime = AppSettings.getAlarmTime();
			Calendar alarmCalendar = Calendar.getInstance();
			alarmCalendar.setTimeInMillis(alarmTime);
			if (alarmCalendar.get(Calendar.HOUR_OF_DAY) != timePicker.getCurrentHour()
					|| alarmCalendar.get(Calendar.MINUTE) != timePicker.getCurrentMinute()
					|| !AppSettings.getAlarmDaysRaw().equals(buildDaysString())) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Turns reminders off in storage and clears testMode, without calling AlarmScheduler.
	 */
	public static void cancelRemind() {
		AppSettings.setOpenCloseMode(false);
		EvtaTiaApplication.testMode = false;
	}

	private void saveSettings(boolean remindOn) {
		AppSettings.setOpenCloseMode(remindOn);
		AppSettings.setAlarmDays(buildDaysString());
		AppSettings.setAlarmTime(remindCalendar.getTimeInMillis());
		long nextscheduletime = remindCalendar.getTimeInMillis();
		long currentTime = System.currentTimeMillis();

		EvtaTiaApplication.testMode = remindOn;
		AlarmScheduler.getInstance().scheduleAlarm();
		setResult(RESULT_OK);
	}

	private void collectSelectedDays() {
		StringBuffer days = new StringBuffer();
		for (int i = 0; i < dayBoxes.size(); i++) {
			if (dayBoxes.get(i).isChecked()) {
				// Only box 6 omits the trailing comma. For example, boxes 1 and 3 give "1,3,", and
				// split drops the trailing empty piece, leaving ["1","3"].
				days.append(i + (i == dayBoxes.size() - 1 ? "" : ","));
			}
		}
		
		if (days.length() > 0) {
			selectedDays = days.toString().split(",");
		} else {
			selectedDays = new String[] {};
		}
	}

	/**
	 * Joins selectedDays with commas, skipping empty entries. Integer.valueOf normalizes values
	 * (for example, "03" becomes "3") and throws NumberFormatException on non-numbers.
	 */
	private String buildDaysString() {
		StringBuffer daysBuff = new StringBuffer();
		if (selectedDays != null && selectedDays.length > 0) {
			for (int i = 0; i < selectedDays.length; i++) {
				if (!TextUtils.isEmpty(selectedDays[i])) {
					int index = Integer.valueOf(selectedDays[i]);
					daysBuff.append(String.valueOf(index));
					if (i < selectedDays.length - 1) {
						daysBuff.append(",");
					}
				}
			}
		}
		return daysBuff.toString();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			finish();
		} else if (v.equals(saveButton)) {
			if (hasChanges()) {
				saveSettings(remindSwitch.isChecked());
				finish();
			} else {
				EvtaTiaUtils.toast(this, "尚未有改动");
				return;
			}
		}
	}
}
