/*
 * Edits a nickname that arrives in the "nickname" extra and returns it under "result_nick_name"
 * with RESULT_OK. A live counter shows the current length beside a fixed "/20" hint. The back
 * arrow, the OK view, the back press and a back key release each close the screen and return the
 * typed name, or the previous name when the field is empty.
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

public class SettingNickNameActivity extends BaseActivity implements
		View.OnClickListener {
	private View backButton;
	private EditText nickNameEdit;
	private TextView okView;

	/**
	 * maxLength only feeds the hint text; nothing in this class limits how much can be typed.
	 */
	private int maxLength = 20;
	private String nickName = "";
	private TextView countView, hintView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_nick_name);
		backButton = findViewById(R.id.actionbar_back);
		okView = (TextView) findViewById(R.id.tv_ok);
		okView.setOnClickListener(this);

		Intent intent = getIntent();
		nickName = intent.getStringExtra("nickname");

		nickNameEdit = (EditText) findViewById(R.id.nick_name_edit);
		if (nickName != null) {
			nickNameEdit.setText(nickName);
			// Puts the cursor at the end, using the smaller of the two lengths so setSelection
			// never points past the text the field actually holds.
			nickNameEdit
					.setSelection(nickName.length() > nickNameEdit.length() ? nickNameEdit
							.length() : nickName.length());
		}
		countView = (TextView) findViewById(R.id.nick_name_count);
		hintView = (TextView) findViewById(R.id.nick_name_txt);
		countView.setText("" + nickNameEdit.length());
		hintView.setText("/" + maxLength);

		backButton.setOnClickListener(this);
		nickNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				countView.setText("" + s.length());
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton) || v.equals(okView)) {
			returnResult();
		}
	}

	@Override
	public void onBackPressed() {
		returnResult();
	}

	private void returnResult() {
		String newName = nickNameEdit.getText().toString();
		// Empty input keeps the previous name, which is null when no extra was passed. For
		// example, an incoming "Tom" with the field cleared returns "Tom".
		nickName = TextUtils.isEmpty(newName) ? nickName : newName;
		setResult(
				RESULT_OK,
				new Intent().putExtra("result_nick_name",
						nickName));
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A back key release repeats the steps in returnResult and reports the event as consumed.
		boolean consumned = super.onKeyUp(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String newName = nickNameEdit.getText().toString();
			nickName = TextUtils.isEmpty(newName) ? nickName : newName;
			setResult(
					RESULT_OK,
					new Intent().putExtra(
							"result_nick_name", nickName));
			finish();
			consumned = true;
		}
		return consumned;
	}
}
