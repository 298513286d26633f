/*
 * Resets a password in two steps. A ViewAnimator shows the phone page first and moves to the
 * new-password page once "next" has validated the phone number; the back button and the back key
 * step back one page before leaving. Verification codes are sent through SMSSDK, and
 * smsEventHandler forwards each outcome as a message to callback. callback runs the resend
 * countdown, re-enables the send button on failure and shows error text. The reset goes to
 * Api.findPassword, and its reply lands in callback's default branch, which finishes the screen on
 * success.
 */
package me.evtatia.app.ui.activity.welcome;

import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.calmetro.evtatia.R;

import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.helper.config.AppConfig;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.SimpleCallbackImp;
import me.evtatia.app.utils.StringUtil;

import org.json.JSONObject;

public class FindPwdActivity extends BaseFragmentActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private EditText phoneInput;

    private EditText codeInput;

    private EditText newPasswordInput;

    private CheckBox passwordSwitch;

    private ViewAnimator stepAnimator;

    private TextView sendCodeView;

    private View nextButton;

    private View resetButton;

    /**
     * Counts the seconds until another code may be requested. callback lowers it once per second
     * and sets it back to 100 when it drops below 0.
     */
    private int countdown = 100;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd);
        clearFocusOnTouch = true;
        phoneInput = (EditText) findViewById(R.id.phone);
        codeInput = (EditText) findViewById(R.id.code);
        newPasswordInput = (EditText) findViewById(R.id.password);
        passwordSwitch = (CheckBox) findViewById(R.id.password_switchor);
        stepAnimator = (ViewAnimator) findViewById(R.id.viewanimator);
        sendCodeView = (TextView) findViewById(R.id.coder);
        nextButton = findViewById(R.id.submit);
        resetButton = findViewById(R.id.submit2);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        nextButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        passwordSwitch.setOnCheckedChangeListener(this);
        // The SDK is set up with the key and secret from AppConfig. The handler registered here is
        // unregistered in onDestroy.
        SMSSDK.initSDK(getApplicationContext(), AppConfig.getAppKey(), AppConfig.getAppSecret(),
            false);
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // EditText所输入的密码的输入状态：默认或者是普通文本状态
        newPasswordInput.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public void onClick(View v) {
        // "Next" checks only the phone format. The code is not checked locally; it is sent along
        // with the reset request.
        if (v.equals(nextButton)) {
            if (validatePhone(true))
                stepAnimator.showNext();
        } else if (v.equals(resetButton)) {
            String newPassword = newPasswordInput.getText().toString();
            // The dialog stays up until callback handles the reply, either through the default
            // branch or through an error message.
            if (RegistActivity.passwordPattern.matcher(newPassword).matches()) {
                loadingDialog.show();
                loadingDialog.setMessage("");
                String phone = phoneInput.getText().toString();
                String code = codeInput.getText().toString();
                String countryCode = EvtaTiaUtils.getApplication(this).getCountryCode();
                Api.getInstance().findPassword(phone, countryCode, code, newPassword, callback);
            } else
                ToastUtil.showToast(this, "密码格式不对", Toast.LENGTH_SHORT);
        } else if (v.equals(sendCodeView) && validatePhone(true)) {
            String countryCode = EvtaTiaUtils.getApplication(this).getCountryCode();
            String phone = phoneInput.getText().toString();
            // The send view is disabled and shows a sending label until the SMS SDK answers.
            // Success starts the countdown; failure re-enables the view through
            // CALLBACK_CODE_FAIL.
            sendCodeView.setEnabled(false);
            sendCodeView.setText("正在发送...");
            SMSSDK.getVerificationCode(countryCode, phone);
        } else {
            if (stepAnimator.getDisplayedChild() == 0) {
                finish();
            } else {
                stepAnimator.showPrevious();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When stepping back from the password page, the back key also closes a showing loading
        // dialog, which the action bar button does not do.
        if (stepAnimator.getDisplayedChild() == 0) {
            finish();
        } else {
            stepAnimator.showPrevious();
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    /**
     * withToast lets the caller choose whether an invalid number shows a toast. The rule is
     * StringUtil.checkPhone, the same check the login screen uses.
     */
    private boolean validatePhone(boolean withToast) {
        boolean isValidate = true;
        String sphone = phoneInput.getText().toString();

        if (!StringUtil.checkPhone(sphone)) {
            if (withToast) {
                ToastUtil.showToast(this, "手机号格式不对", Toast.LENGTH_SHORT);
            }
            isValidate = false;
        }
        return isValidate;
    }

    private SimpleCallbackImp callback = new SimpleCallbackImp() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The error text in msg.obj is built by smsEventHandler.
                case CALLBACK_ERROR_INFO:
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    ToastUtil.showToast(FindPwdActivity.this, (String) msg.obj);
                    break;
                // Each tick shows the remaining seconds, lowers the count and schedules the next
                // tick one second later. Starting at 100, the labels run 100, 99 and on down to 1.
                // On the tick that writes 0 the count reaches -1, so the label is replaced at once
                // by the get-code text, the view is re-enabled and the count returns to 100.
                case SMSSDK.EVENT_GET_VERIFICATION_CODE:
                    sendCodeView.setText(countdown + "秒后可重新获取");
                    countdown--;
                    if (countdown == -1) {
                        sendCodeView.setText("获取验证码");
                        sendCodeView.setEnabled(true);
                        countdown = 100;
                    } else {
                        sendEmptyMessageDelayed(SMSSDK.EVENT_GET_VERIFICATION_CODE, 1000);
                    }

                    break;
                case CALLBACK_CODE_FAIL:
                    sendCodeView.setText("获取验证码");
                    sendCodeView.setEnabled(true);
                    break;
                default:
                    // result of the password reset request
                    if (Api.isHttpResponseSuccess(FindPwdActivity.this, msg)) {
                        ToastUtil.showToast(FindPwdActivity.this, "设置新密码成功");
                        finish();
                    } else if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;

            }
        }

    };

    /**
     * Receives SMSSDK events. Only a completed get-verification-code event starts the countdown.
     * An error first re-enables the send view and then reports a message.
     */
    private final EventHandler smsEventHandler = new EventHandler() {
        public void afterEvent(int event, int result, Object data) {

        	super.afterEvent(event, result, data);
        	if (result == SMSSDK.RESULT_COMPLETE) {
        		if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
        			callback.sendEmptyMessage(SMSSDK.EVENT_GET_VERIFICATION_CODE);
        		}
        	} else if (result == SMSSDK.RESULT_ERROR){
                callback.sendEmptyMessage(CALLBACK_CODE_FAIL);
        		try {
        			Throwable throwable = (Throwable) data;
        			throwable.printStackTrace();

        			// The error's message is read as JSON. A positive status with a non-empty
        			// detail is shown as "detail:status", so detail "busy" with status 5 shows
        			// "busy:5". Otherwise, or when parsing throws, the generic failure text is
        			// shown.
        			JSONObject object = new JSONObject(throwable.getMessage());
        			String des = object.optString("detail");
        			int status = object.optInt("status");
        			if (status > 0 && !TextUtils.isEmpty(des)) {
                        callback.sendMessage(Message.obtain(callback, CALLBACK_ERROR_INFO, des + ":" + status));
        			} else
                        callback.sendMessage(Message.obtain(callback, CALLBACK_ERROR_INFO, "获取失败"));
        		} catch (Exception e) {
                    callback.sendMessage(Message.obtain(callback, CALLBACK_ERROR_INFO, "获取失败"));
        		}

        	}

        }
    };

    /**
     * Message codes for callback, used alongside the SDK's own event constant: -1 carries error
     * text in obj, and 3 re-enables the send view.
     */
    private static final int CALLBACK_CODE_FAIL = 3;
    private static final int CALLBACK_ERROR_INFO = -1;

    @Override
    protected void onDestroy() {
        // Pairs with registerEventHandler in onCreate so the SDK stops calling this handler once
        // the activity is gone.
        SMSSDK.unregisterEventHandler(smsEventHandler);
        if (loadingDialog != null)
            loadingDialog.dismiss();
        super.onDestroy();

    }
}
