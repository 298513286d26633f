/*
 * Dialog-style date picker that returns a chosen birthday in milliseconds under the "birthday"
 * extra with RESULT_OK, or RESULT_CANCELED on cancel. The calendar field is shared state:
 * initBirthday seeds it from the incoming extra, capped at now, and bindListeners sets up the
 * picker from it. The change listener keeps it in step with in-range picks, and returnBirthday
 * sends its time back. initBirthday and bindViews must both run before bindListeners, since init
 * reads the calendar and datePicker.
 */
package me.evtatia.app.ui.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.Calendar;

import me.evtatia.app.ui.activity.base.BaseUmengActivity;
import me.evtatia.app.utils.EvtaTiaUtils;

public class DialogBirthdayPickerActivity extends BaseUmengActivity {

    private DatePicker datePicker;
    private TextView sureButton;
    private TextView cancelButton;
    /**
     * Replaced with the current year in initBirthday; picks are limited to the 100 years that end
     * at it.
     */
    private int maxYear = 2015;
    private Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_birthday_picker);

        initBirthday();
        bindViews();
        bindListeners();
    }

    @SuppressWarnings("deprecation")
	private void initBirthday() {
        maxYear = calendar.get(Calendar.YEAR);
        // The incoming value goes through convertTimeUnit with true. A missing extra defaults to
        // now, and a future date is capped at now.
        long birthday = EvtaTiaUtils.convertTimeUnit(getIntent().getLongExtra("birthday", calendar.getTimeInMillis()), true);
        long today = calendar.getTimeInMillis();
        birthday = birthday > today ? today : birthday;
        calendar.setTimeInMillis(birthday);
    }

    private void bindListeners() {
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMotn) {
                // Out-of-range years are snapped back by re-initialising the picker at the bound,
                // keeping month and day and leaving calendar untouched. For example, a year 101
                // below maxYear is reset to maxYear - 100.
                if(datePicker.getYear()>maxYear){
                    DialogBirthdayPickerActivity.this.datePicker.init(maxYear,month,dayOfMotn,this);
                }
                else if(datePicker.getYear()<maxYear-100){
                    DialogBirthdayPickerActivity.this.datePicker.init(maxYear-100,month,dayOfMotn,this);
                }
                else {
                    // Only in-range picks are stored; the time of day from the initial value is
                    // kept.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMotn);
                }
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnBirthday();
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
        datePicker = (DatePicker) findViewById(R.id.data_picker);
    }

    private void returnBirthday() {
        Intent intent = new Intent();
        intent.putExtra("birthday", calendar.getTimeInMillis());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
