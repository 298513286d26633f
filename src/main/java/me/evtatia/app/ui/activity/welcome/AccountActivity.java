/*
 * Runs the phone-number login screen. It prefills the last account that logged in, checks the
 * phone and password formats locally on submit, then sends a login request whose reply arrives in
 * loginHandler. On success the handler saves the account, sets RESULT_OK and finishes; on failure
 * it only dismisses the loading dialog so the user can try again. The checkbox toggles password
 * masking, the find-password link opens FindPwdActivity, and the back button finishes.
 */
package me.evtatia.app.ui.activity.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.calmetro.evtatia.R;
import com.umeng.analytics.MobclickAgent;

import me.evtatia.app.util.PreferenceHelper;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.utils.StringUtil;

public class AccountActivity extends BaseFragmentActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private EditText usernameInput;

    private EditText passwordInput;

    private CheckBox passwordSwitch;

    private View findPwdView;

    private View submitButton;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_account);
        clearFocusOnTouch = true;
        usernameInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.password);
        passwordSwitch = (CheckBox) findViewById(R.id.password_switchor);
        findPwdView = findViewById(R.id.findpwd);
        submitButton = findViewById(R.id.submit);
        loadingDialog = new LoadingDialog(this);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        findPwdView.setOnClickListener(this);
        passwordSwitch.setOnCheckedChangeListener(this);
        submitButton.setOnClickListener(this);

        // "phoneAccount" is written by loginHandler only after a successful login, so this fills
        // in the last account that logged in; a missing or empty value leaves the field blank.
        String username = PreferenceHelper.getInstance().getString("phoneAccount");
        if (!TextUtils.isEmpty(username)) {
            usernameInput.setText(username);
        }
    }

    /**
     * Receives the login reply and does nothing when getWindow() returns null. The parsed
     * DataLogin goes to DataLogin.onLogin, and its boolean result chooses between finishing and
     * letting the user retry.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (AccountActivity.this.getWindow() != null) {

                DataLogin dataLogin = (DataLogin) Api.isHttpResponseSuccess(
                        AccountActivity.this, DataLogin.class, msg);
                boolean success = DataLogin.onLogin(
                        AccountActivity.this, null, dataLogin);
                if (success) {
                    EvtaTiaUtils.toast(AccountActivity.this, "登录成功");
                    // The account saved here is what onCreate reads back on the next visit. The
                    // dialog is left showing on this path; onDestroy dismisses it after finish.
                    PreferenceHelper.getInstance().putString("phoneAccount", usernameInput.getText().toString());
                    setResult(RESULT_OK);
                    AccountActivity.this.finish();
                } else {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.equals(submitButton)) {
            // Hides the keyboard from whichever field is the current input method target, and
            // falls back to the username field when neither is.
            EditText usingKeyboardView = usernameInput.isInputMethodTarget() ? usernameInput
                    : passwordInput.isInputMethodTarget() ? passwordInput : usernameInput;
            EvtaTiaUtils.getApplication(this).hideKeyboard(usingKeyboardView);
            String username = usernameInput.getText().toString();
            String password = passwordInput.getText().toString();
            String countryCode = EvtaTiaUtils.getApplication(this).getCountryCode();
            // An invalid phone number stops the checks before the password is looked at. The
            // dialog is shown and the request sent only when both pass; the password rule is
            // RegistActivity.passwordPattern, which FindPwdActivity also uses.
            if (!StringUtil.checkPhone(username))
                EvtaTiaUtils.toast(this, "用户名格式不对");
            else if (!RegistActivity.passwordPattern.matcher(password).matches()) {
                EvtaTiaUtils.toast(this, "密码格式不对");
            } else {
                loadingDialog.show();
                Api.getInstance().login(username, countryCode, password,
                        new MessageObj(loginHandler, 0, 0, true, null));
                MobclickAgent.onEvent(this, "own_login");
            }

        } else if (v.equals(findPwdView)) {
            startActivity(new Intent(this, FindPwdActivity.class));
        } else {
            // Besides submit and the find-password link, only the action bar back button is wired
            // to this listener, so this branch handles back.
            finish();
        }
    }

    /**
     * When checked, the visible-password variation shows the typed characters; when unchecked, the
     * password variation masks them. Both settings keep TYPE_CLASS_TEXT.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // EditText所输入的密码的输入状态：默认或者是普通文本状态
        passwordInput.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected void onDestroy() {
        // Keeps the dialog from outliving the activity, which also covers the success path that
        // finishes while the dialog is still showing.
        if (loadingDialog != null)
            loadingDialog.dismiss();
        super.onDestroy();

    }

}
