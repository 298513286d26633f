/*
 * Shows the user's wallet balance and leads to withdrawal or to a bill-detail web page, based on
 * one purse request made in onCreate. The response handler caches the returned map in walletData,
 * and the balance text, the detail link, canWithdraw and getWithdrawDesc all read from it. Until
 * the response arrives, a submit tap does nothing visible and withdrawal is refused. The activity
 * listens on the app event bus between onCreate and onDestroy and closes itself on a successful
 * WalletEvent of type 3.
 */
package me.evtatia.app.ui.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.util.Map;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.WalletEvent;
import me.evtatia.app.model.APIData;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.WebPageActivity;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.utils.MessageObj;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private LoadingDialog loadingDialog;
    /**
     * URL from bill_detail; when it is non-empty, the 明细 subtitle appears and onClick can open it.
     */
    private String billDetail;

    private TextView cashValueView;
    private Button submitButton;

    private Map<String, Object> walletData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        // Registered here and unregistered in onDestroy, so the bus holds this activity only while
        // it is alive.
        EvtaTiaApplication.getEventBus().register(this);

        initViews();

        // Shown before the request; the response handler dismisses it whatever the outcome.
        loadingDialog.show();
        Api.getInstance().requestUserPurse(MessageObj.obtain(responseHandler, 1, 0, true));
    }

    @Override
    protected void onDestroy() {
        EvtaTiaApplication.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(final WalletEvent event) {
        if (event != null && event.isSuccess()) {
            switch (event.getType()) {
                case 3:
                    finish();
                    break;
            }
        }
    }

    protected void initViews() {
        // The base initViews must run first because it sets up the inherited title views used below.
        super.initViews();
        // Created here because onCreate calls show right after initViews returns.
        loadingDialog = new LoadingDialog(this);

        leftContainer.setOnClickListener(this);
        searchContainer.setOnClickListener(this);

        titleView.setText("我的钱包");
        submitButton = (Button) findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(submitClickListener);
        cashValueView = (TextView) findViewById(R.id.tv_cash_value);
    }

    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only arg1 1 with what 1 is parsed; any other message just reaches the dialog
            // dismissal below.
            switch (msg.arg1) {
                case 1:
                    if (msg.what == 1) {
                        APIData<Map<String, Object>> apiData = (APIData<Map<String, Object>>) Api.isHttpResponseSuccess(new TypeToken<APIData<Map<String, Object>>>() {
                        }.getType(), msg);
                        if (apiData != null) {
                            // A result of 1 marks success; any other result leaves the screen
                            // unchanged.
                            if (apiData.result == 1) {
                                walletData = apiData.getData();
                                if (walletData != null) {
                                    if (walletData.containsKey("purse")) {
                                        // The cast expects purse as a string; it is shown with a ￥
                                        // prefix.
                                        String purseString = (String) walletData.get("purse");
                                        cashValueView.setText("￥" + purseString);
                                    }
                                    billDetail = (String) walletData.get("bill_detail");
                                    if (!TextUtils.isEmpty(billDetail)) {
                                        subtitleView.setText("明细");
                                        subtitleView.setTextColor(getResources().getColor(R.color.green_color));
                                        subtitleView.setTextSize(13);
                                    }
                                }
                            }
                        }
                    }
                    break;
            }

            // Runs for every message, so a failed or unexpected response still clears the spinner.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (canWithdraw()) {
                startActivity(WalletWithdrawCashActivity.createIntent(MyWalletActivity.this));
            } else {
                String desc = getWithdrawDesc();
                if (!TextUtils.isEmpty(desc)) {
                    ToastUtil.showToast(desc);
                }
            }
        }
    };

    /**
     * False before data arrives or when the key is absent; the value is cast to Boolean and
     * unboxed.
     */
    private boolean canWithdraw() {
        if (walletData != null && walletData.containsKey("can_withdraw")) {
            return (Boolean) walletData.get("can_withdraw");
        }

        return false;
    }

    /**
     * Reason supplied by the server and shown when withdrawal is refused; null before data
     * arrives, and then no toast appears.
     */
    private String getWithdrawDesc() {
        return walletData != null ? (String) walletData.get("desc") : null;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MyWalletActivity.class);
    }

    @Override
    public void onClick(View v) {
        if (v == viewHolder.leftContainer) {
            finish();
        } else if (v.equals(searchContainer)) {
            if (!TextUtils.isEmpty(billDetail)) {
                startActivity(WebPageActivity.buildSimpleIntent(this, billDetail, "收支明细"));
            }
        }
    }
}
