/*
 * Picks a sex value, 0 for the woman button and 1 for anything else, starting from the "sex" short
 * extra. Leaving by the back arrow or the back press returns RESULT_OK with the new value under
 * "sex", but only when it differs from the starting value; otherwise no result is set.
 */
package me.evtatia.app.ui.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.activity.base.BaseActivity;

public class SettingSexActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup sexGroup;
	private short selectedSex, originalSex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_sex);
		sexGroup = (RadioGroup) findViewById(R.id.radio);
		sexGroup.setOnCheckedChangeListener(this);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		Intent intent = getIntent();
		// The default is the field's initial 0, so a missing extra selects woman.
		originalSex = intent.getShortExtra("sex", originalSex);
		// The listener is already attached, so this check sets selectedSex equal to originalSex
		// before any user input.
		sexGroup.check(originalSex == 0 ? R.id.woman : R.id.man);
	}

	private void back() {
		if (selectedSex != originalSex) {
			Intent data = new Intent();
			data.putExtra("sex", selectedSex);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		back();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		selectedSex = checkedId == R.id.woman ? (short) 0 : (short) 1;
	}
}
