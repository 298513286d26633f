/*
 * Lets the user withdraw wallet balance to a bound bank card or Alipay account after confirming an
 * SMS code. onCreate registers on the event bus and with SMSSDK, then requests the withdraw
 * account info; resultHandler fills the maximum-amount hint, rebuilds the account list and
 * prefills the phone. SMSSDK callbacks reach resultHandler as arg1 20 messages, and a successful
 * send starts a 60-second countdown on the code button. Submit validates the inputs and sends the
 * amount in cents; a successful reply opens the manual audit screen and closes this one.
 * withCashAccount, selectedAccount and bankItemViews are shared by the handler, the click
 * listeners and submit.
 */
package me.evtatia.app.ui.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.helper.config.AppConfig;
import me.evtatia.app.event.WalletEvent;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.AliplayAccount;
import me.evtatia.app.model.BankAccount;
import me.evtatia.app.model.WithCashAccount;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.ui.widget.WalletBankItemView;
import me.evtatia.app.ui.widget.ActionBarHolder;
import me.evtatia.app.util.StringValidator;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.utils.MessageObj;

import org.json.JSONObject;

/**
 * 提现Activity
 *
 */
public class WalletWithdrawCashActivity extends BaseActivity {
    /**
     * 手机号
     */
    private EditText telEdit;
    /**
     * Its text is normalised on every edit by the TextWatcher set up in setupViews, so submit can
     * parse it with Float.valueOf.
     */
    private EditText withdrawMoneyEdit;
    /**
     * 验证码
     */
    private EditText checkCodeEdit;
    /**
     * 进度显示dialog
     */
    private LoadingDialog loadingDialog;

    /**
     * Stays null until the first successful account load, and submit does nothing while it is
     * null.
     */
    private WithCashAccount withCashAccount;

    /**
     * 获取验证码
     */
    protected TextView smsCodeView;
    /**
     * 添加银行卡
     */
    protected LinearLayout bindBankCardLayout;
    /**
     * 绑定支付宝
     */
    protected LinearLayout bindAlipayLayout;
    /**
     * 银行卡和支付宝集合
     */
    protected LinearLayout bankCardContainer;
    /**
     * 验证码倒计时计时器
     */
    private Timer countdownTimer;
    /**
     * 选中的银行卡或支付宝
     */
    private Object selectedAccount;
    /**
     * 银行卡和支付宝条目视图
     */
    private List<WalletBankItemView> bankItemViews = new ArrayList<WalletBankItemView>();

    /**
     * Created as a field, so it is bound to the main thread's looper, and the SMS callback and
     * timer tasks route UI work through it. It switches on msg.arg1: 20 is an SMS result, 1 is the
     * account-info reply and 2 is the withdraw reply.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            APIData apiData;
            switch (msg.arg1) {
                // On success the countdown starts. On failure the SMS handler sends two messages:
                // the first has no text and only resets the button; the second also carries the
                // toast text.
                case 20:
                    if (msg.what == 1) {
                        startCountdown();
                    } else {
                        if (msg.obj != null) {
                            ToastUtil.showToast((String) msg.obj);
                        }
                        // Selected is the button's "may send" state, so resetting it lets the user
                        // request a code again.
                        smsCodeView.setText("获取短信验证码");
                        smsCodeView.setSelected(true);
                    }
                    break;
                // The new data is applied only when result is 1 and data is non-null; otherwise
                // the screen keeps its old list.
                case 1: {
                    if (msg.what == 1) {
                        apiData = (APIData) Api.isHttpResponseSuccess(new TypeToken<APIData<WithCashAccount>>() {
                        }.getType(), msg);
                        if (apiData != null) {
                            if (apiData.result == 1 && apiData.data != null) {
                                withCashAccount = (WithCashAccount) apiData.data;
                                // Formats the balance with two decimals, for example a purse of
                                // 12.5 becomes "12.50".
                                DecimalFormat format = new DecimalFormat("0.00");
                                String moneyString = format.format(withCashAccount.getPurse());
                                withdrawMoneyEdit.setHint("本次最多提现"+moneyString+"元");
                                // The list is cleared first because a WalletEvent of type 1 or 2
                                // reloads the data, and old rows would otherwise be duplicated.
                                bankCardContainer.removeAllViews();
                                bankItemViews.clear();
                                for (int i = 0; withCashAccount.getBank() != null && i < withCashAccount.getBank().size(); i++) {
                                    // Banks with an empty name get no row. The current selection
                                    // is passed to each bind call, so a reload can keep the chosen
                                    // row marked.
                                    if (!TextUtils.isEmpty(withCashAccount.getBank().get(i).getBank_name())) {
                                        WalletBankItemView bankItemView = new WalletBankItemView(getApplicationContext());
                                        bankItemView.bindBankAccount(withCashAccount.getBank().get(i), selectedAccount);
                                        bankCardContainer.addView(bankItemView);
                                        bankItemView.setOnClickListener(bankItemClickListener);
                                        bankItemViews.add(bankItemView);
                                    }
                                }
                                // Only one Alipay row is shown, after the banks, and the "bind
                                // Alipay" entry is hidden while an Alipay account exists. The
                                // bank-card entry stays visible in every case.
                                if (withCashAccount.getAlipay() != null && !TextUtils.isEmpty(withCashAccount.getAlipay().getAccount())) {
                                    WalletBankItemView bankItemView = new WalletBankItemView(getApplicationContext());
                                    bankItemView.bindAlipayAccount(withCashAccount.getAlipay(), selectedAccount);
                                    bankCardContainer.addView(bankItemView);
                                    bankItemView.setOnClickListener(bankItemClickListener);
                                    bankItemViews.add(bankItemView);
                                    bindAlipayLayout.setVisibility(View.GONE);
                                } else {
                                    bindAlipayLayout.setVisibility(View.VISIBLE);
                                }
                                // A valid phone from the server is filled in and locked. Otherwise
                                // the field stays editable for the user.
                                if (!TextUtils.isEmpty(withCashAccount.getTel()) && StringValidator.isPhoneNumber(withCashAccount.getTel())) {
                                    telEdit.setText(withCashAccount.getTel());
                                    telEdit.setEnabled(false);
                                } else {
                                    telEdit.setEnabled(true);
                                }
                            }
                        }
                    }
                }
                break;
                // The request for this reply carries the amount in cents, and msg.arg2 is read as
                // that amount for the audit screen. Posting type 3 also reaches this activity's
                // own onEvent, which calls finish as well.
                case 2:
                    apiData = (APIData) Api.isHttpResponseSuccess(new TypeToken<APIData>() {}.getType(), msg);
                    if (apiData != null) {
                        if (apiData.result == 1) {
                            startActivity(WalletManualAuditActivity.newIntent(WalletWithdrawCashActivity.this,msg.arg2));
                            EvtaTiaApplication.getEventBus().post(new WalletEvent(true, 3));
                            finish();
                        } else {
                            ToastUtil.showToast(apiData.getDesc());
                        }
                    }
                    break;
            }
            // Runs after every message, so the dialog shown for a request or an SMS send is closed
            // whatever the outcome.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    };

    private View.OnClickListener bankItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The selection is whatever object the tapped row carries as its tag. Submit acts only
            // when it is an AliplayAccount or a BankAccount.
            selectedAccount = v.getTag();

            for (int i = 0; i < bankItemViews.size(); i++) {
                // Marks only the tapped row as selected and clears every other row.
                bankItemViews.get(i).setSelected(v == bankItemViews.get(i));
            }
        }
    };

    /**
     * SMSSDK calls afterEvent outside the UI flow, so this handler only posts messages to
     * resultHandler and never touches views.
     */
    private final EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            super.afterEvent(event, result, data);

            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {  //获取验证码
                    // A what of 1 means success and makes case 20 start the countdown.
                    resultHandler.obtainMessage(1, 20, 0).sendToTarget();
                }
            } else if (result == SMSSDK.RESULT_ERROR) {
                resultHandler.obtainMessage(-1, 20, 0).sendToTarget();
                try {
                    Throwable throwable = (Throwable) data;
                    throwable.printStackTrace();
                    // The error message is parsed as JSON with "detail" and "status". For example
                    // detail "limit" with status 477 produces the toast "limit:477".
                    JSONObject object = new JSONObject(throwable.getMessage());
                    String des = object.optString("detail");
                    int status = object.optInt("status");
                    if (status > 0 && !TextUtils.isEmpty(des)) {
                        resultHandler.obtainMessage(-1, 20, 0, des + ":" + status).sendToTarget();
                    } else {
                        resultHandler.obtainMessage(-1, 20, 0, "获取失败").sendToTarget();
                    }
                } catch (Exception e) {
                    // Any failure here gets the generic text, including a non-Throwable data
                    // object or a message that is not JSON.
                    resultHandler.obtainMessage(-1, 20, 0, "获取失败").sendToTarget();
                }


            }
        }
    };

    protected Button submitButton;

    public static Intent createIntent(Context context){
        return new Intent(context,WalletWithdrawCashActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupViews must run before loadingDialog.show, because the dialog is created there.
        setContentView(R.layout.activity_my_wallet_withdraw_cash);
        EvtaTiaApplication.getEventBus().register(this);

        // The SDK is initialised before the handler is registered and before any
        // getVerificationCode call from the code button.
        SMSSDK.initSDK(getApplicationContext(), AppConfig.getAppKey(), AppConfig.getAppSecret(), false);
        SMSSDK.registerEventHandler(smsEventHandler);

        setupViews();

        loadingDialog.show();
        Api.getInstance().requestGetWithdraw(MessageObj.obtain(resultHandler, 1, 0));
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops SMS results and bus events from reaching a destroyed activity.
        // Cancelling the timer drops any countdown ticks still pending.
        SMSSDK.unregisterEventHandler(smsEventHandler);
        EvtaTiaApplication.getEventBus().unregister(this);

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        super.onDestroy();
    }

    /**
     * 处理钱包事件
     *
     * @param event 钱包事件
     */
    @Subscribe
    public void onEvent(WalletEvent event) {
        // Types 1 and 2 reload the account list, for example after a new card or Alipay account is
        // bound. Type 3 closes the screen.
        if (event != null) {
            switch (event.getType()) {
                case 1:
                case 2:
                    loadingDialog.show();
                    Api.getInstance().requestGetWithdraw(MessageObj.obtain(resultHandler, 1, 0));
                    break;
                case 3:
                    finish();
                    break;
            }
        }
    }

    protected void setupViews() {

        // viewHolder is inherited from BaseActivity; the back area of the action bar simply
        // finishes the activity.
        viewHolder = new ActionBarHolder(this);
        viewHolder.titleText.setText("提现");
        viewHolder.leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingDialog = new LoadingDialog(this);

        smsCodeView = (TextView) findViewById(R.id.btnGetSMSCode);
        smsCodeView.setOnClickListener(getCodeClickListener);
        // The code button starts out selected, meaning a code may be requested.
        smsCodeView.setSelected(true);

        bindBankCardLayout = (LinearLayout) findViewById(R.id.btnBindBankCard);
        bindBankCardLayout.setOnClickListener(addBankCardClickListener);

        bindAlipayLayout = (LinearLayout) findViewById(R.id.btnBindAlipay);
        bindAlipayLayout.setOnClickListener(addAlipayClickListener);

        bankCardContainer = (LinearLayout) findViewById(R.id.llBankCardContainer);

        submitButton = (Button) findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(submitClickListener);

        telEdit = (EditText) findViewById(R.id.edit_tel);
        checkCodeEdit = (EditText) findViewById(R.id.edit_check_code);
        withdrawMoneyEdit = (EditText) findViewById(R.id.editWithdrawMoney);
        // Cleans typed amounts into at most one dot and two decimals. Assigning the cleaned text
        // fires the watcher again, but that pass finds the text unchanged and stops.
        withdrawMoneyEdit.addTextChangedListener(new TextWatcher() {
            String lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records the text after the edit, so afterTextChanged can tell whether cleaning
                // changed anything.
                lastText = s != null ? s.toString() : null;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    String str = s.toString();
                    // Strips leading zeros unless the text is a single "0" or starts with "0.",
                    // for example "007" becomes "7".
                    while (str.startsWith("0") && str.length() > 1 && !str.startsWith("0.")) {
                        str = str.substring(1, str.length());
                    }
                    // A leading dot gets a zero, for example ".5" becomes "0.5", so offset below
                    // is never 0 when a dot exists.
                    if (str.startsWith(".")) {
                        str = "0" + str;
                    }
                    int offset = str.indexOf(".");

                    // Runs while a second dot follows the first. A trailing second dot is dropped
                    // ("1.2." becomes "1.2"). Otherwise the text between the two dots is removed
                    // along with the first dot ("1.2.3" becomes "1.3").
                    while (offset > 0 && str.indexOf(".", offset + 1) > 0) {
                        if (str.indexOf(".", offset + 1) == str.length() - 1) {
                            str = str.substring(0, str.length() - 1);
                        } else {
                            str = str.substring(0, str.indexOf(".", offset)) + str.substring(str.indexOf(".", offset + 1), str.length());
                        }
                    }
                    // Cuts the text to two decimals, for example "1.234" has offset 1 and length
                    // 5, so it becomes "1.23".
                    if (offset > 0 && offset < str.length() - 1 - 2) {
                        str = str.substring(0, offset + 1 + 2);
                    }

                    // The selection is clamped to the new length, because setSelection past the
                    // end of the text throws.
                    if (!str.equals(lastText)) {
                        int start = withdrawMoneyEdit.getSelectionStart();
                        int end = withdrawMoneyEdit.getSelectionEnd();
                        if (start > str.length()) {
                            start = str.length();
                        }
                        if (end > str.length()) {
                            end = str.length();
                        }
                        withdrawMoneyEdit.setText(str);
                        withdrawMoneyEdit.setSelection(start, end);
                    }
                }
            }
        });
    }

    /**
     * 点击提交按钮
     */
    protected View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without loaded account info there is no balance or minimum to check against, so the
            // tap is ignored.
            if(withCashAccount == null){
                return;
            }

            String tel = null;
            String withdrawString = null;
            String checkCode = null;

            if (telEdit.getText() != null && !TextUtils.isEmpty(String.valueOf(telEdit.getText()))) {
                tel = telEdit.getText().toString();
            }

            if (withdrawMoneyEdit.getText() != null && !TextUtils.isEmpty(String.valueOf(withdrawMoneyEdit.getText()))) {
                withdrawString = withdrawMoneyEdit.getText().toString();
            }

            if (checkCodeEdit.getText() != null && !TextUtils.isEmpty(String.valueOf(checkCodeEdit.getText()))) {
                checkCode = checkCodeEdit.getText().toString();
            }

            float withcash = 0;

            if (!TextUtils.isEmpty(withdrawString)) {
                // Amounts accepted by the watcher, such as "0." or "12.34", parse here.
                withcash = Float.valueOf(withdrawString);
            }

            if(TextUtils.isEmpty(withdrawString)){
                ToastUtil.showToast("请输入提现金额");
                return;
            }

            // The order of checks is: empty amount, amount above balance, phone, code of at least
            // 4 characters, then the minimum amount. Each failed check shows one toast.
            if(Float.valueOf(withdrawString) > withCashAccount.getPurse()){
                ToastUtil.showToast("提现金额不能超过余额");
                return;
            }

            if (TextUtils.isEmpty(tel) || !StringValidator.isPhoneNumber(tel)) {
                ToastUtil.showToast("请输入正确的手机号");
            } else if (TextUtils.isEmpty(checkCode) || checkCode.length() < 4) {
                ToastUtil.showToast("请输入正确的验证码");
            } else if (withcash < withCashAccount.getMin_money()) {
                DecimalFormat format = new DecimalFormat("0.00");
                String moneyString = format.format(withCashAccount.getMin_money());
                ToastUtil.showToast("提现金额不能小于"+moneyString+"元");
            } else {

                // The first flag is true for Alipay and sends the account string; false sends the
                // bank_id. Rounding handles float error, for example 12.34f times 100 gives
                // 1233.9999 and rounds to 1234. With no row selected, nothing is sent and no toast
                // is shown.
                if (selectedAccount instanceof AliplayAccount) {
                    loadingDialog.show();
                    // The yuan amount is converted to whole cents.
                    Api.getInstance().requestWithdraw(true, ((AliplayAccount) selectedAccount).getAccount(), Math.round(withcash * 100), tel, checkCode, MessageObj.obtain(resultHandler, 2, Math.round(withcash * 100), true));
                } else if (selectedAccount instanceof BankAccount) {
                    loadingDialog.show();
                    Api.getInstance().requestWithdraw(false, ((BankAccount) selectedAccount).getBank_id(), Math.round(withcash * 100), tel, checkCode, MessageObj.obtain(resultHandler, 2, Math.round(withcash * 100), true));
                }
            }
        }
    };

    /**
     * 点击绑定支付宝按钮
     */
    protected View.OnClickListener addAlipayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(WalletAddAlipayActivity.createIntent(WalletWithdrawCashActivity.this));
        }
    };

    /**
     * 点击绑定银行卡按钮
     */
    protected View.OnClickListener addBankCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(WalletAddBankCardActivity.createIntent(WalletWithdrawCashActivity.this));
        }
    };

    /**
     * 点击获取短信验证码
     */
    protected View.OnClickListener getCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The button is unselected while a send or countdown is in progress, so taps in that
            // time do nothing.
            if (smsCodeView.isSelected()) {
                String countryCode = EvtaTiaApplication.getInstance().getCountryCode();
                String telNum = null;
                if (telEdit.getText() != null) {
                    telNum = telEdit.getText().toString();
                }

                if (!TextUtils.isEmpty(telNum) && StringValidator.isPhoneNumber(telNum)) {
                    smsCodeView.setText("正在发送...");
                    // Locks the button before the request, and only a case 20 message or the end
                    // of the countdown unlocks it.
                    smsCodeView.setSelected(false);
                    loadingDialog.show();
                    SMSSDK.getVerificationCode(countryCode, telNum);
                } else {
                    ToastUtil.showToast("请输入正确的手机号");
                }

            }
        }
    };

    /**
     * 开启计时器
     */
    private void startCountdown() {
        // The timer runs its tasks on its own thread, so each tick posts to a handler created here
        // on the main thread.
        countdownTimer = new Timer();

        final Handler countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    smsCodeView.setText(msg.arg1 + "秒后重新获取");
                } else if (msg.what == 2) {
                    smsCodeView.setText("获取短信验证码");
                    smsCodeView.setSelected(true);
                }
            }
        };
        // Schedules 59 ticks. Tick i fires at (i+1) seconds and shows 59-i, so 59 shows at 1 s and
        // 1 shows at 59 s.
        for (int i = 0; i < 59; i++) {
            final int remainderTime = 59 - i;
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    countdownHandler.obtainMessage(1, remainderTime, 0).sendToTarget();
                }
            }, (i + 1) * 1000);
        }

        // At 60 s the button text is restored and the button is selected again, so a new code can
        // be requested.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownHandler.obtainMessage(2).sendToTarget();
            }
        }, 60 * 1000);

    }

}
