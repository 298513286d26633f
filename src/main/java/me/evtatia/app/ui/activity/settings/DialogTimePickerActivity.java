/*
 * Dialog-style screen for picking an hour and minute in 24-hour mode. It returns them as
 * "hourOfDay" and "minute" int extras with RESULT_OK, or RESULT_CANCELED on cancel. The two fields
 * hold the current selection: readIntentTime seeds them from the incoming extras, bindViews pushes
 * them into the picker, and the change listener tracks edits. returnTime reads the picker once
 * more before replying, and readIntentTime has to run before bindViews.
 */
package me.evtatia.app.ui.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.activity.base.BaseUmengActivity;

public class DialogTimePickerActivity extends BaseUmengActivity {

    private TimePicker timePicker;
    private TextView sureButton;
    private TextView cancelButton;
    int hourOfDay;
    int minute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_time_picker);

        readIntentTime();
        bindViews();
        timePicker.setIs24HourView(true);
        bindListeners();
    }

    private void readIntentTime(){
        // Missing extras start the picker at 0 hours and 0 minutes.
        hourOfDay = getIntent().getIntExtra("hourOfDay", 0);
        minute = getIntent().getIntExtra("minute", 0);
    }

    private void bindListeners() {
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                DialogTimePickerActivity.this.hourOfDay = hourOfDay;
                DialogTimePickerActivity.this.minute = minute;
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnTime();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    private void bindViews() {
        sureButton = (TextView) findViewById(R.id.sure_btn);
        cancelButton = (TextView) findViewById(R.id.cancle_btn);
        timePicker = (TimePicker) findViewById(R.id.time_picker);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
    }

    private void returnTime() {
        Intent intent = new Intent();
        // Focus is cleared first so that a value still being typed into the picker is committed
        // before the hour and minute are read back.
        timePicker.clearFocus();
        minute = timePicker.getCurrentMinute();
        hourOfDay = timePicker.getCurrentHour();
        intent.putExtra("minute",minute);
        intent.putExtra("hourOfDay",hourOfDay);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
