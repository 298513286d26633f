/*
 * Lets the user change a password. The commit button sends the old and new passwords to
 * Api.changePassword only when the new and confirmation fields hold equal text, and the reply goes
 * to the handler wrapped by MessageObj.obtain. A watcher on the confirmation field shows a right
 * or wrong icon after every edit, using the same passwordsMatch check as the commit button. When
 * the reply's result is 1 the activity shows a success toast and closes; any other result shows
 * the server's desc text and leaves the screen open.
 */
package me.evtatia.app.ui.activity.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;

import me.evtatia.app.model.APIData;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.utils.MessageObj;

public class SettingChangePasswordActivity extends BaseActivity {

	private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
	private ImageView oldPasswordIcon, confirmPasswordIcon;
	private View commitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_change_password);

		oldPasswordEdit = (EditText) findViewById(R.id.crr_psw);
		newPasswordEdit = (EditText) findViewById(R.id.new_psw);
		confirmPasswordEdit = (EditText) findViewById(R.id.sure_psw);
		oldPasswordIcon = (ImageView) findViewById(R.id.crr_psw_icon);
		confirmPasswordIcon = (ImageView) findViewById(R.id.sure_psw_icon);
		commitButton = findViewById(R.id.commit_btn);

		// Nothing in this class makes the old-password icon visible again.
		oldPasswordIcon.setVisibility(View.GONE);
		findViewById(R.id.actionbar_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only equality is checked, so two empty fields also pass and reach the request.
				if (passwordsMatch()) {
					Api.getInstance().changePassword(
							oldPasswordEdit.getText().toString(),
							newPasswordEdit.getText().toString(),
							MessageObj.obtain(new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									// The handler reacts only when both arg1 and what are 1; for
									// any other message it shows no toast and does nothing.
									if (msg.arg1 == 1 && msg.what == 1) {
										APIData data = (APIData) Api.isHttpResponseSuccess(
														new TypeToken<APIData>() {
														}.getType(), msg);
										// When isHttpResponseSuccess yields null, handling ends
										// with no feedback to the user.
										if (data != null) {
											if (data.getResult() == 1) {
												Toast.makeText(
														getApplicationContext(),
														"修改成功", Toast.LENGTH_LONG)
														.show();
												finish();
											} else {
												Toast.makeText(
														getApplicationContext(),
														data.desc,
														Toast.LENGTH_LONG)
														.show();
											}
										}
									}
								}
							}, 1, 1));
				} else {
					Toast.makeText(getApplicationContext(), "两次输入的密码必须一致",
							Toast.LENGTH_LONG).show();
				}
			}

		});

		confirmPasswordEdit.addTextChangedListener(new TextWatcher() {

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
				// The icon becomes visible on the first edit and stays visible afterwards, even if
				// the field is cleared.
				confirmPasswordIcon.setVisibility(View.VISIBLE);
				if (passwordsMatch()) {
					confirmPasswordIcon.setImageResource(R.drawable.right);
				} else {
					confirmPasswordIcon.setImageResource(R.drawable.wrong);
				}
			}
		});
	}

	/**
	 * Compares the new and confirmation text exactly and case-sensitively; the old password plays
	 * no part in this check.
	 */
	private boolean passwordsMatch() {
		return newPasswordEdit.getText().toString()
				.equals(confirmPasswordEdit.getText().toString());
	}
}
