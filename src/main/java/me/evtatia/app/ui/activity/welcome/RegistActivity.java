/*
 * Registers a new account with a phone number, an SMS verification code and a password. Code
 * sending goes through SMSSDK. Its events are forwarded as messages to the activity's Handler,
 * which runs the resend countdown, resets the button and shows errors. A ContentObserver on the
 * SMS provider reads the newest unread inbox message and fills the code field automatically. A
 * location listener replaces the "0.0" coordinates sent with registration, and the register reply
 * comes back to the same Handler's default branch. onDestroy unregisters the SDK handler, the
 * observer and location updates.
 */
package me.evtatia.app.ui.activity.welcome;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.calmetro.evtatia.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.evtatia.app.helper.config.AppConfig;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.LocationHelper;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.utils.StringUtil;

import org.json.JSONObject;

public class RegistActivity extends BaseFragmentActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, BDLocationListener {
    /**
     * The whole password must match: 6 to 18 characters, each from the bracketed class.
     */
    public static final Pattern passwordPattern = Pattern.compile("^[a-zA-Z0-9\\!@#\\$%\\^&\\*\\(\\)_+-=]{6,18}$");
    public static final SparseArray<String> errorMessages = new SparseArray<String>();
    static {
        errorMessages.put(405, "AppKey为空");
        errorMessages.put(406, "AppKey无效");
        errorMessages.put(456, "国家代码或手机号码为空");
        errorMessages.put(457, "手机号码格式错误");
        errorMessages.put(466, "请求校验的验证码为空");
        errorMessages.put(467, "请求校验验证码频繁");
        errorMessages.put(468, "验证码错误");
        errorMessages.put(474, "没有打开服务端验证开关");
    }
    private View submitButton;
    private EditText phoneInput, codeInput, passwordInput, confirmPasswordInput;
    private TextView getCodeView;
    private LoadingDialog loadingDialog;
    private CheckBox showPasswordCheckBox;
    private LocationHelper locationHelper;
    private SmsObserver smsObserver;
    /**
     * Sent as they are if no location fix arrives before submit.
     */
    private String longitude = "0.0";
    private String latitude = "0.0";
    /**
     * Countdown value for the get-code button. Ticks show 100, 99, … 0; the next tick reaches -1,
     * which resets the button and the counter to 100. That is 101 ticks about one second apart.
     */
    private int countdownSeconds = 100;
    /**
     * what -1 shows the text in msg.obj as an error, 2 is a countdown tick, 3 re-enables the
     * get-code button, and anything else is the register reply. The registration request is given
     * this handler with 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    ToastUtil.showToast(RegistActivity.this, (String) msg.obj);
                    if (loadingDialog != null) loadingDialog.dismiss();
                    break;
                case 2:
                    getCodeView.setText(countdownSeconds + "秒后可重新获取");
                    countdownSeconds--;
                    // Reposting the delayed tick only while the count is not -1 keeps a single
                    // countdown chain running.
                    if (countdownSeconds == -1) {
                        getCodeView.setText("获取验证码");
                        getCodeView.setEnabled(true);
                        countdownSeconds = 100;
                    } else sendEmptyMessageDelayed(2, 1000);
                    break;
                case 3:
                    getCodeView.setText("获取验证码");
                    getCodeView.setEnabled(true);
                    break;
                default:
                    DataLogin login = Api.isHttpResponseSuccess(RegistActivity.this, DataLogin.class, msg);
                    // The activity finishes only when onLogin accepts the parsed login. Otherwise
                    // only the dialog is closed, so the user can correct the form and retry.
                    if (DataLogin.onLogin(RegistActivity.this, null, login)) {
                        ToastUtil.showToast(RegistActivity.this, "注册成功");
                        finish();
                    } else {
                        if (loadingDialog != null) loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };
    private final EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            super.afterEvent(event, result, data);
                // result -1 together with event 2 starts the countdown. result 0 is treated as an
                // error, and any other combination is ignored.
                if (result == -1 && event == 2) {
                    handler.sendEmptyMessage(2);
                } else if (result == 0) {
                    handler.sendEmptyMessage(3);
                    try {
                        Throwable throwable = (Throwable) data;
                        throwable.printStackTrace();
                        // The SDK error arrives as a Throwable whose message is parsed as JSON. A
                        // positive status with a non-empty detail is shown as "detail:status".
                        JSONObject object = new JSONObject(throwable.getMessage());
                        String des = object.optString("detail");
                        int status = object.optInt("status");
                        if (status > 0 && !TextUtils.isEmpty(des)) {
                            handler.sendMessage(Message.obtain(handler, -1, des + ":" + status));
                            return;
                        }
                    } catch (Exception e) {}
                    handler.sendMessage(Message.obtain(handler, -1, "获取失败"));
                }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        clearFocusOnTouch = true;
        submitButton = findViewById(R.id.submit);
        phoneInput = (EditText) findViewById(R.id.phone);
        codeInput = (EditText) findViewById(R.id.code);
        getCodeView = (TextView) findViewById(R.id.coder);
        passwordInput = (EditText) findViewById(R.id.password);
        confirmPasswordInput = (EditText) findViewById(R.id.password2);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.password_switchor);
        loadingDialog = new LoadingDialog(this);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        showPasswordCheckBox.setOnCheckedChangeListener(this);
        locationHelper = LocationHelper.getInstance(getApplicationContext());
        locationHelper.requestLocation(this);
        // The SDK is initialized before the event handler is registered. The handler is
        // unregistered in onDestroy so the SDK stops calling into a finished activity.
        SMSSDK.initSDK(getApplicationContext(), AppConfig.getAppKey(), AppConfig.getAppSecret(), false);
        SMSSDK.registerEventHandler(smsEventHandler);
        smsObserver = new SmsObserver(new Handler());
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
        }
    }

    @Override
    public void onClick(View view) {
        String phone = phoneInput.getText().toString();
        // isPhoneValid shows its own toast. With an invalid phone, a tap on the get-code view
        // matches no branch and does nothing else.
        if (view.equals(getCodeView) && isPhoneValid(phone)) {
            String countryCode = EvtaTiaUtils.getApplication(this).getCountryCode();
            // The view stays disabled until the SDK reply posts message 2, which starts the
            // countdown, or message 3.
            getCodeView.setEnabled(false);
            getCodeView.setText("正在发送...");
            SMSSDK.getVerificationCode(countryCode, phone);
        } else if (view.equals(submitButton)) {
            String word = passwordInput.getText().toString();
            String confirmWord = confirmPasswordInput.getText().toString();
            // Checks run in order: password format, then confirmation, then code, then phone. Only
            // the first failure is shown.
            if (TextUtils.isEmpty(word) || !passwordPattern.matcher(word).matches()) {
                ToastUtil.showToast(this, "密码格式不对");
            } else if (!word.equals(confirmWord)) {
                ToastUtil.showToast(this, "2次输入密码不一致");
            } else if (TextUtils.isEmpty(codeInput.getText().toString())) {
                ToastUtil.showToast(this, "请填写手机验证码");
            } else if (isPhoneValid(phone)) {
                loadingDialog.show();
                loadingDialog.setMessage("正在注册...");
                String code = codeInput.getText().toString();
                String countryCode = EvtaTiaUtils.getApplication(this).getCountryCode();
                // Coordinates are whatever onReceiveLocation last stored, or "0.0".
                Api.getInstance().regist(phone, countryCode, code,
                        latitude, longitude, "app", "", passwordInput.getText().toString(),
                        new MessageObj(handler, 0, 0, true, null));
            }
        } else if (view.getId() == R.id.actionbar_back) {
            finish();
        }
    }

    /**
     * Besides returning the check result, it toasts on failure, so callers need no message of
     * their own.
     */
    boolean isPhoneValid(String phone) {
        boolean result = StringUtil.checkPhone(phone);
        if (!result) {
            ToastUtil.showToast("手机号格式错误");
        }
        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        // Both password fields switch together between visible and masked input.
        passwordInput.setInputType(checked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordInput.setInputType(checked ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) :
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public void onBackPressed() {
        // A first back press only closes a showing loading dialog. A later one removes pending
        // messages, which stops the countdown, and then finishes.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        else {
            handler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        SMSSDK.unregisterEventHandler(smsEventHandler);
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        if (locationHelper != null) {
            locationHelper.stopLocation();
            locationHelper = null;
        }
        if (loadingDialog != null) loadingDialog.dismiss();
        super.onDestroy();
    }

    class SmsObserver extends ContentObserver {
        private Cursor cursor = null;
        public SmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Unread inbox messages, newest first. Only the first row is examined. managedQuery
            // ties the cursor to the activity's lifecycle.
            cursor = managedQuery(Uri.parse("content://sms/inbox"),
                    new String[] {"_id", "address", "read", "body" }, "read=?",new String[] { "0" }, "_id desc");
            if (cursor != null) Log.e("", "cursor.isBeforeFirst() " + cursor.isBeforeFirst() + " cursor.getCount()  " + cursor.getCount());
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                // Moves from before-first to the newest unread message.
                cursor.moveToNext();
                int index = cursor.getColumnIndex("body");
                String code = extractVerifyCode(cursor.getString(index));
                // The code field is overwritten only when a code was found, so unrelated SMS leave
                // the user's input alone.
                if (!TextUtils.isEmpty(code)) codeInput.setText(code);
            }
            // Below API 14 the cursor is closed here by hand
            if (Build.VERSION.SDK_INT < 14 && cursor != null) cursor.close();
        }
    }

    /** Returns the last four-digit number of an SMS that carries the verification marker, or "". */
    public static String extractVerifyCode(String content) {
        String code = "";
        if (!TextUtils.isEmpty(content) && content.contains("iGuitar的验证码")) {
            // Runs of digits and dots count as candidates, so a four-character run like "12.3"
            // also qualifies. For a marked message containing "2468" and "10", only "2468" has
            // length 4 and becomes the code. With two four-digit runs, the later one overwrites
            // the earlier.
            Pattern pattern = Pattern.compile("[0-9\\.]+");
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                if (matcher.group().length() == 4) code = matcher.group();
            }
        }
        return code;
    }
}
