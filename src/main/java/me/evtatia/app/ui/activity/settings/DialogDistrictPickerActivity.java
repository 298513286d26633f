/*
 * Two linked wheels for picking a district: the first shows level-0 entries and the second shows
 * the level-1 entries under the first wheel's choice. The static districts list is shared by every
 * instance. initViews fills the wheels from whatever that list already holds, then asks
 * DistrictInfo to load data through a callback. onChanged reloads the second wheel when the first
 * one moves and keeps firstName and secondName current. The sure button returns the second wheel's
 * code and both names as the result.
 */
package me.evtatia.app.ui.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.DistrictInfo;
import me.evtatia.app.ui.adapter.DistrictWheelAdapter;
import me.evtatia.app.ui.widget.wheel.OnWheelChangedListener;
import me.evtatia.app.ui.widget.wheel.WheelView;

public class DialogDistrictPickerActivity extends Activity implements View.OnClickListener, OnWheelChangedListener {

	private TextView sureButton;
	private WheelView firstWheel;
	private WheelView secondWheel;
	private DistrictWheelAdapter firstAdapter;
	private DistrictWheelAdapter secondAdapter;
	private TextView cancelButton;
	/**
	 * Static, so the data held here outlives this activity and is seen again the next time the
	 * picker opens.
	 */
	static final List<DistrictInfo> districts = new ArrayList<DistrictInfo>();
	private String districtCode;

	private String firstName;
	private String secondName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_district_picker);

		// Code of the district already chosen, used to position both wheels once data is present.
		districtCode = getIntent().getStringExtra("district_code");

		initViews();
	}

	private void initViews() {
		sureButton = (TextView) findViewById(R.id.sure_btn);
		cancelButton = (TextView) findViewById(R.id.cancle_btn);
		firstWheel = (WheelView) findViewById(R.id.first_district);
		secondWheel = (WheelView) findViewById(R.id.second_district);

		firstWheel.setDrawShadows(false);
		secondWheel.setDrawShadows(false);

		firstAdapter = new DistrictWheelAdapter(getApplicationContext(), districts);
		secondAdapter = new DistrictWheelAdapter(getApplicationContext(), districts);

		firstAdapter.setTextColor(Color.parseColor("#ffffff"));
		secondAdapter.setTextColor(Color.parseColor("#ffffff"));

		firstAdapter.setTextSize(18);
		secondAdapter.setTextSize(18);
		
		firstWheel.setViewAdapter(firstAdapter);
		secondWheel.setViewAdapter(secondAdapter);

		firstWheel.addChangingListener(this);
		secondWheel.addChangingListener(this);

		firstWheel.setVisibleItems(7);
		secondWheel.setVisibleItems(7);

		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// Fills the wheels at once when the shared list already has entries; with an empty list it
		// does nothing.
		updateWheels();

		DistrictInfo.getDistrict(this, new DistrictLoadCallback(this), null);
	}

	final void updateWheels() {
		if (districts != null && districts.size() > 0) {
			firstAdapter.setData(districts);
			secondAdapter.setData(districts);

			// The level-1 list is loaded for the entry at first-wheel index 0, before either wheel
			// is positioned.
			firstAdapter.loadLevel(0, "");
			secondAdapter.loadLevel(1, firstAdapter.getDistrictAt(0).getCode());

			firstWheel.setCurrentItem(firstAdapter.indexOf(districtCode));
			secondWheel.setCurrentItem(secondAdapter.indexOf(districtCode));

			// A wheel becomes cyclic only when it has at least as many entries as visible rows.
			// With 7 rows, 5 entries stay flat and 7 or more wrap around.
			if (firstAdapter.getDistrictCount() < firstWheel.getVisibleItems()) {
				firstWheel.setCyclic(false);
			} else {
				firstWheel.setCyclic(true);
			}
			// Compared against the first wheel's row count. When the list is shorter, the second
			// wheel shows exactly as many rows as it has entries, for example 4 rows for 4
			// entries.
			if (secondAdapter.getDistrictCount() < firstWheel.getVisibleItems()) {
				secondWheel.setCyclic(false);
				secondWheel.setVisibleItems(secondAdapter.getDistrictCount());
			} else {
				secondWheel.setCyclic(true);
				secondWheel.setVisibleItems(7);
			}

			// The names come from the wheel positions set just above.
			firstName = firstAdapter.getDistrictAt(firstWheel.getCurrentItem()).getName();
			secondName = secondAdapter.getDistrictAt(secondWheel.getCurrentItem()).getName();
		}
	}

	private void submitResult() {
		Intent intent = new Intent();
		// The code comes from the second wheel only, while the name joins both levels with a
		// space.
		intent.putExtra("result_district_code", secondAdapter.getDistrictAt(secondWheel.getCurrentItem()).getCode());
		intent.putExtra("result_district_name", firstName + " " + secondName);

		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == sureButton) {
			submitResult();
		} else if (v == cancelButton) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == firstWheel) {
			// Moving the first wheel reloads the second list for the new parent and resets the
			// second wheel to its top entry.
			secondAdapter.loadLevel(1, firstAdapter.getDistrictAt(newValue).getCode());
			secondWheel.setCurrentItem(0);

			if (secondAdapter.getDistrictCount() < firstWheel.getVisibleItems()) {
				secondWheel.setCyclic(false);
				secondWheel.setVisibleItems(secondAdapter.getDistrictCount());
			} else {
				secondWheel.setCyclic(true);
				secondWheel.setVisibleItems(7);
			}

			firstName = firstAdapter.getDistrictAt(newValue).getName();
			secondName = secondAdapter.getDistrictAt(0).getName();
			
			secondAdapter.refresh();
		} else if (wheel == secondWheel) {
			secondName = secondAdapter.getDistrictAt(newValue).getName();
		}
		// An empty name falls back to index 0 of its list.
		if (TextUtils.isEmpty(firstName)) {
			firstName = firstAdapter.getDistrictAt(0).getName();
		}

		if (TextUtils.isEmpty(secondName)) {
			secondName = secondAdapter.getDistrictAt(0).getName();
		}
	}

}
