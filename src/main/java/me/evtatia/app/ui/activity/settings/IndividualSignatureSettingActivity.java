/*
 * Edits a personal signature passed in through the "sign" extra, showing its length beside a "/50"
 * hint, and returns the edited text to the caller. The OK button and the hardware back key each
 * set RESULT_OK with "result_signature_info" only when the text differs from the original; the
 * action-bar back button finishes without any result.
 */
package me.evtatia.app.ui.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.activity.base.BaseActivity;

public class IndividualSignatureSettingActivity extends BaseActivity implements View.OnClickListener {

	private View backButton;
	String signature;
	private EditText signatureEdit;
	private TextView okButton;
	private TextView countText;
	private TextView hintText;
	private int maxLength = 50;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_signature_setting);
		signature = getIntent().getStringExtra("sign");
		backButton = findViewById(R.id.actionbar_back);
		signatureEdit = (EditText) findViewById(R.id.individual_signature_edit);
		signatureEdit.setMaxEms(maxLength);
		countText = (TextView) findViewById(R.id.individual_signature_count);
		hintText = (TextView) findViewById(R.id.individual_signature_txt);
		okButton = (TextView) findViewById(R.id.tv_ok);
		countText.setText("0");
		hintText.setText("/" + maxLength);
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		signatureEdit.setText(signature);

		signatureEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length in characters, so typing "hello" shows 5.
				countText.setText(s.length() + "");

			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			// do nothing
		} else if (v.equals(okButton)) {
			String returnValue = signatureEdit.getText().toString();
			// TextUtils.equals treats two nulls as equal, but a missing extra (null) against an
			// empty field ("") counts as changed, so a result carrying "" is still returned.
			if (!TextUtils.equals(signature, returnValue)) {
				setResult(RESULT_OK, new Intent().putExtra("result_signature_info", returnValue));
			}
		}
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String newSignature = signatureEdit.getText().toString();
			// The result is set before super.onKeyUp so it is already in place if the base back
			// handling finishes the activity.
			if (!TextUtils.equals(signature, newSignature)) {
				setResult(RESULT_OK, new Intent().putExtra("result_signature_info", newSignature));
			}
		}

		boolean returnValue = super.onKeyUp(keyCode, event);

		// Back is always reported as handled, whatever super returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnValue = true;
		}
		return returnValue;
	}

}
