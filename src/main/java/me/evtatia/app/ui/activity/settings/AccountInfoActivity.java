/*
 * Shows the logged-in user's profile and lets them edit it, keeping each edit as a pending
 * difference from the cached login record until all of them are sent in one request. Each row
 * opens a picker screen or dialog. The result comes back through onActivityResult or the district
 * dialog callback, which compares the value with loginData and puts or removes a key in changes.
 * The save button's selected state tracks whether changes is non-empty, and saving calls
 * submitProfile. Avatar changes skip this path and are uploaded and stored at once, and leaving
 * with pending edits first asks for confirmation.
 */
package me.evtatia.app.ui.activity.settings;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.model.Base;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.model.District;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.dialog.CityPickerDialog;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.ui.dialog.ConfirmDialog;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.picture.DialogImagePickerActivity;
import me.evtatia.app.util.PreferenceHelper;
import me.evtatia.app.util.TimeUtil;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.SimpleCallbackImp;
import me.evtatia.app.widget.Callback;
import me.evtatia.app.widget.RoundedAsyncImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private View backButton;
	private View logoutButton;
	private View saveButton;
    private View avatarRow;
    private View nicknameRow;
    private View sexRow;
    private View birthdayRow;
	private View districtRow;
    private View signatureRow;
    private View accountBoundRow;
	private RoundedAsyncImageView avatarView;
	private TextView nicknameView;
	private TextView sexView;
	private TextView birthdayView;
	private TextView districtView;
    private TextView mottoView;
    private LoadingDialog loadingDialog;
	private CityPickerDialog districtDialog;
	private ProgressBar progressBar;

	private DataLogin loginData;
	/**
	 * Pending edits keyed by profile field name (nickname, sex, birthday, district, sign). A key
	 * is present only while its value differs from loginData, so an empty map means there is
	 * nothing to save.
	 */
	private final ContentValues changes = new ContentValues();
    private ConfirmDialog updateRemindDialog;
    /**
     * Mirrors the persisted "first_time_edit_birthday" preference. While it is true and the stored
     * birthday is 0, the birthday picker opens on a fixed default date instead.
     */
    private boolean firstTimeEditBirthday = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_center);
        // loginData is read before any view is filled, since every displayed value and every later
        // comparison comes from it.
        loginData = EvtaTiaApplication.getInstance().getLogin();

		backButton = findViewById(R.id.actionbar_back);
		logoutButton = findViewById(R.id.logout);
		saveButton = findViewById(R.id.save);
        avatarRow = findViewById(R.id.title1);
        nicknameRow = findViewById(R.id.title2);
        sexRow = findViewById(R.id.title3);
        birthdayRow = findViewById(R.id.title4);
		districtRow = findViewById(R.id.title5);
        signatureRow = findViewById(R.id.title6);
        accountBoundRow=findViewById(R.id.title7);
		avatarView = (RoundedAsyncImageView) findViewById(R.id.header);
		nicknameView = (TextView) findViewById(R.id.nickname);
		sexView = (TextView) findViewById(R.id.sex);
		birthdayView = (TextView) findViewById(R.id.birthday);
		districtView = (TextView) findViewById(R.id.district);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		mottoView = (TextView) findViewById(R.id.motto);
        // Confirmation dialog shown when leaving with unsaved edits; its two buttons are routed
        // through onClick like the other views.
        updateRemindDialog = new ConfirmDialog(this);
        updateRemindDialog.setRemindInfo(getString(R.string.settings_update_remind));
        updateRemindDialog.getSureButton().setOnClickListener(this);
        updateRemindDialog.getCancelButton().setOnClickListener(this);

		backButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
        avatarRow.setOnClickListener(this);
        nicknameRow.setOnClickListener(this);
        sexRow.setOnClickListener(this);
        birthdayRow.setOnClickListener(this);
		districtRow.setOnClickListener(this);
        signatureRow.setOnClickListener(this);
        accountBoundRow.setOnClickListener(this);
		avatarView.setOnClickListener(this);

        firstTimeEditBirthday = PreferenceHelper.getInstance().getBooleanOrDefault("first_time_edit_birthday", true);
        avatarView.load(loginData.getAvatar(), R.drawable.default_head_icon_70x70);
        nicknameView.setText(loginData.getNickname());
        // Sex is stored as a number: 0 is shown as "女" and any other value as "男". The sex row
        // later reads this text back in onClick.
        sexView.setText(loginData.getSex() == 0 ? "女" : "男");
        // The stored birthday is a numeric string: it is parsed, passed through convertTimeUnit
        // with true, then formatted with the MILLI2 pattern.
        birthdayView.setText(EvtaTiaUtils.DateFormat.MILLI2.dateFormat.format(
                EvtaTiaUtils.convertTimeUnit(Long.valueOf(loginData.getBirthday()), true)));
        // An empty signature shows the default placeholder text, which the 10140 result branch
        // later refuses to treat as a real signature.
        mottoView.setText(TextUtils.isEmpty(loginData.getSign()) ? getString(R.string.settings_default_sgin) : loginData.getSign());
        loadingDialog = new LoadingDialog(this);
		districtDialog = new CityPickerDialog(this, new Callback() {

			@Override
			public void onCallback(Object name, Object code) {
				updateDistrict((String) name, (Integer) code);
			}

			// Drops any earlier district edit first, then records the new id only if it differs
			// from the stored one. Picking the original district again therefore leaves no pending
			// change.
			public void updateDistrict(String districtName, Integer districtId) {
                if (changes.containsKey("district")) {
                    changes.remove("district");
                }
                if (!String.valueOf(districtId).equals(loginData.getDistrict())) {
                    changes.put("district", String.valueOf(districtId));
                }
                districtView.setText(districtName);
                updateSaveButton();
			}

		});
		
		// With a stored district, the picker is preselected and the district's name is looked up
		// through a callback. The progress bar stays visible until that name arrives.
		if (!TextUtils.isEmpty(loginData.getDistrict())) {
			districtDialog.setSelectedDistrict(new District(1, Integer.parseInt(loginData.getDistrict())));
			District.getDistrictStr(Integer.parseInt(loginData.getDistrict()), new Callback() {

				@Override
				public void onCallback(Object name, Object tag) {
					showDistrictName((String) name, (Void) tag);
				}
				
				public void showDistrictName(String districtName, Void tag) {
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					
					if (districtView != null) {
						districtView.setText(districtName);
					}
				}
			});
		}

	}

	/**
	 * The selected state is the flag onClick checks before submitting. It is true exactly when
	 * changes holds at least one key.
	 */
	private void updateSaveButton() {
		saveButton.setSelected(changes.size() > 0);
	}

	/**
	 * Uploads the image whose path the picker returned under "image_path0". The avatar is never
	 * put into changes: on a response with result 1, the new header value is written straight into
	 * loginData and the database and then shown. The save button is disabled during the upload and
	 * re-enabled once a response arrives while the window still exists.
	 */
	private void uploadAvatar(Intent data) {
		File file = new File(data.getStringExtra("image_path0"));
		
		if (!file.exists()) {
			EvtaTiaUtils.toast(this, "文件不存在");
			return;
		}
		
		// An empty MIME type means the file is not a recognised image type, so nothing is sent.
		String contentType = EvtaTiaUtils.getMimeTypeOfImageFile(data.getStringExtra("image_path0"));
		
		if (!TextUtils.isEmpty(contentType)) {
            loadingDialog.show();
            saveButton.setEnabled(false);
            EvtaTiaUtils.toast(this, "头像更换中...");
			Api.getInstance().uploadUserHeader(contentType, file, new SimpleCallbackImp() {

				@Override
				public void handleMessage(Message msg) {
					// getWindow() is checked before views and toasts are touched, but the loading
					// dialog is dismissed in either case.
					if (getWindow() != null) {
						if (msg.what == 1) {
							if (msg.obj instanceof String) {
								Gson gson = new Gson();
								Base<HashMap<String, String>> base = gson.fromJson((String) msg.obj, new TypeToken<Base<HashMap<String, String>>>(){}.getType());

								// If what is 1 but result is not 1, no message is shown and the
								// old avatar stays.
								if (base.getResult() == 1) {
									ContentValues values = new ContentValues();
									values.put("avatar", base.getData().get("header"));
									loginData.update(values, EvtaTiaApplication.getInstance()
											.getDatabase());
									avatarView.load(values.getAsString("avatar"),
											R.drawable.default_head_icon_70x70);
									EvtaTiaUtils.toast(
											AccountInfoActivity.this, "更换头像成功");
								}
							}
						} else {
							EvtaTiaUtils.toast(AccountInfoActivity.this, "头像更换失败");
						}
                        saveButton.setEnabled(true);
					}
                    if (loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
				
				}
			});
		} else {
			EvtaTiaUtils.toast(this, "不支持的图片类型");
		}
	}

    /**
     * Sends all pending edits in one request built from changes. A result of 0 shows the server's
     * desc text and keeps changes so the user can retry. Any other result applies changes to
     * loginData and the database, clears them and closes the screen. The loading dialog is
     * dismissed in finally, so neither a parse failure nor an error response leaves it open.
     */
    private void submitProfile() {
        loadingDialog.show();
        Api.getInstance().completeProfile(DataLogin.createRequestBody(changes), new SimpleCallbackImp() {

            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 1) {
                        try {
                            JSONObject json = new JSONObject((String) msg.obj);

                            if (json.optInt("result") == 0) {
                                EvtaTiaUtils.toast(AccountInfoActivity.this, json.optString("desc"));
                            } else {
                                loginData.update(changes,
                                        EvtaTiaApplication.getInstance().getDatabase());
                                changes.clear();
                                EvtaTiaUtils.toast(AccountInfoActivity.this, "修改成功");
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            EvtaTiaUtils.toast(AccountInfoActivity.this, "修改失败");
                        }
                    } else {
                        EvtaTiaUtils.toast(AccountInfoActivity.this, "修改失败");
                    }
                } finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }

        });
    }

	/**
	 * Each request code matches one startActivityForResult call in onClick. Every branch updates
	 * the shown value and puts or removes the matching key in changes; cancelled or empty results
	 * change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			case 10110:
				if (resultCode == RESULT_OK && data != null) {
                    // Any confirmed birthday pick ends the first-time state, both in memory and in
                    // preferences.
                    if (firstTimeEditBirthday) {
                        PreferenceHelper.getInstance().putBoolean("first_time_edit_birthday", false);
                        firstTimeEditBirthday = false;
                    }
                    // Old and new birthdays are compared as formatted MILLI2 strings, so a
                    // different time on the same day counts as no change. Only a real difference
                    // is stored, converted back with convertTimeUnit and false.
                    long birthday = data.getLongExtra("birthday", System.currentTimeMillis());
                    String localBirthdayStr = EvtaTiaUtils.DateFormat.MILLI2.dateFormat.format(EvtaTiaUtils.convertTimeUnit(Long.valueOf(loginData.getBirthday()), true));
                    String selectBirthdayStr = EvtaTiaUtils.DateFormat.MILLI2.dateFormat.format(birthday);
                    if(localBirthdayStr.equals(selectBirthdayStr)){
                        changes.remove("birthday");
                    } else {
                        changes.put("birthday", EvtaTiaUtils.convertTimeUnit(birthday, false));
                    }
					birthdayView.setText(selectBirthdayStr);
				}
				break;
			case 10120:
				if (resultCode == RESULT_OK && data != null) {
					String code = data.getStringExtra("result_district_code");
					String name = data.getStringExtra("result_district_name");

					// An empty code clears the pending district edit, but the returned name is
					// still displayed.
					if (!TextUtils.isEmpty(code)) {
						if (code.equals(loginData.getDistrict())) {
                            changes.remove("district");
                        } else {
                            changes.put("district", code);
                        }
					} else {
                        changes.remove("district");
                    }
					districtView.setText(name);
				}
				break;
			case 10130:
				if (resultCode == RESULT_OK && data != null) {
                    // The previous sex is the default for the extra, so a result without "sex"
                    // counts as unchanged.
                    short originSex = loginData.getSex();
                    short sex = data.getShortExtra("sex", originSex);
                    sexView.setText(sex==0 ? "女" : "男");
                    if (originSex!=sex){
                        changes.put("sex", sex);
                    } else {
                        changes.remove("sex");
                    }
				}
				break;
            case 10140:
                if(resultCode == RESULT_OK && data != null){
                    String sign = data.getStringExtra("result_signature_info");
                    // With no stored signature, an empty result or one equal to the placeholder
                    // counts as no signature. For example, if the stored sign is empty and the
                    // result equals settings_default_sgin, "sign" is removed and the placeholder
                    // is shown.
                    if(TextUtils.isEmpty(loginData.getSign())){
                        if(!TextUtils.isEmpty(sign) && !sign.equals(getString(R.string.settings_default_sgin)) && !sign.equals(loginData.getSign())){
                            changes.put("sign",sign);
                            mottoView.setText(sign);
                        } else {
                            changes.remove("sign");
                            mottoView.setText(R.string.settings_default_sgin);
                        }
                    } else {
                        // With a stored signature, any different value, including an empty or
                        // missing one, becomes a pending edit.
                        if(loginData.getSign().equals(sign)) {
                            changes.remove("sign");
                            mottoView.setText(sign);
                        } else {
                            changes.put("sign",sign);
                            mottoView.setText(sign);
                        }
                    }
                }
                break;
			case 10160:
				if (resultCode == RESULT_OK && data != null) {
                    String nickname = data.getStringExtra("result_nick_name");
					// An empty nickname drops the pending edit and leaves the shown nickname as it
					// was.
					if (!TextUtils.isEmpty(nickname)) {
						if (nickname.equals(loginData.getNickname())) {
                            changes.remove("nickname");
                        } else {
                            changes.put("nickname", nickname);
                        }
						nicknameView.setText(nickname);
					} else {
                        changes.remove("nickname");
                    }
				}
				break;
			case 10310:

                if (resultCode == RESULT_OK && data != null) {
					uploadAvatar(data);
				}
				break;
		}

		// Runs after the switch so every branch, cancelled results included, leaves the button
		// state in step with changes.
		saveButton.setSelected(changes.size() > 0);
	}

	@Override
	public void onClick(View view) {
		// The avatar image opens the picker directly, while the avatar row also requires
		// checkNetwork(true). If that check fails, the click falls through to the last branch,
		// which ignores avatarRow.
		if (view.equals(avatarView)
				|| (view.equals(avatarRow) && checkNetwork(true))) {
			startActivityForResult(
					DialogImagePickerActivity.createIntent(
							this.getApplicationContext(), true, 1),
					10310);
		} else if (view.equals(logoutButton)) {
			// Logout ends the session through the application object and closes the screen without
			// looking at pending edits.
			EvtaTiaUtils.getApplication(getApplicationContext()).logout();
			finish();
		}
		else if (view.equals(districtRow)) {
			districtDialog.show();
		}
        else if (view.equals(signatureRow)){
            // The displayed text is passed, so the editor may receive the placeholder; the 10140
            // branch then discards it.
            startActivityForResult(new Intent(getApplicationContext(), IndividualSignatureSettingActivity.class)
                    .putExtra("sign", mottoView.getText().toString()), 10140);
        }
		else if (view.equals(nicknameRow)) {
            // Passes a pending nickname if there is one, else the stored one, so the editor opens
            // on the user's last choice.
            String nickname = changes.getAsString("nickname");
			startActivityForResult(new Intent(getApplicationContext(), SettingNickNameActivity.class)
                    .putExtra("nickname", TextUtils.isEmpty(nickname) ? loginData.getNickname() : nickname), 10160);
		}
		else if (view.equals(birthdayRow)) {
            // Start value for the picker: a stored birthday of 0 on the first edit uses the fixed
            // default. Otherwise the shown birthday text is parsed with yyyy-MM-dd when present,
            // and if it is empty the stored value is kept.
            long birthday = Long.valueOf(loginData.getBirthday());
            if(birthday == 0 && firstTimeEditBirthday){
			    birthday = TimeUtil.parseMinuteTime("1990-01-16 00:00");
            } else if(!TextUtils.isEmpty(birthdayView.getText().toString())){
                birthday = TimeUtil.parseWithFormat(birthdayView.getText().toString(), new SimpleDateFormat("yyyy-MM-dd"));
            }
			startActivityForResult(new Intent(getApplicationContext(), DialogBirthdayPickerActivity.class)
					.putExtra("birthday", birthday), 10110);
		}
		else if (view.equals(sexRow)) {
            // Sex is read back from the displayed text, so an unsaved pick carries into the next
            // edit.
            short sex = (short) ("女".equals(sexView.getText())?0:1);
			startActivityForResult(new Intent(getApplicationContext(), SettingSexActivity.class)
                    .putExtra("sex", sex), 10130);
		} else if(view.equals(accountBoundRow)){
            startActivity(new Intent(getApplicationContext(), SettingAccountBoundActivity.class));
        } else if (view.equals(saveButton) && saveButton.isSelected() && checkNetwork(true)) {
            submitProfile();
        } else if (view.equals(updateRemindDialog.getSureButton())) {
            updateRemindDialog.dismiss();
            submitProfile();
        } else if (view.equals(updateRemindDialog.getCancelButton())) {
            updateRemindDialog.dismiss();
            finish();
        } else if(view.equals(backButton)){
            // With pending edits, back shows the prompt instead of closing, and the isShowing
            // check keeps it from being shown twice.
            if(changes.size() > 0){
                if(!updateRemindDialog.isShowing()) {
                    updateRemindDialog.show();
                }
            } else {
                finish();
            }
        } else if (!view.equals(avatarRow) && !view.equals(saveButton)) {
			finish();
		}
	}

    /**
     * Open dialogs are dismissed before the activity is destroyed so their windows are not left
     * attached to it.
     */
    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (districtDialog != null && districtDialog.isShowing()) {
            districtDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while the loading dialog is up, during a profile submit or an avatar
        // upload.
        if (loadingDialog.isShowing()) {
            EvtaTiaUtils.toast(this, "还未提交完成");
        } else {
            super.onBackPressed();
        }
    }

}
