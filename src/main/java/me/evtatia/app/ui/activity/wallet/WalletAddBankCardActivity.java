/*
 * Collects a cardholder name and a bank card number, checks that both are non-empty, and sends
 * them through the same withdrawal-binding request with the flag false. A success result posts
 * WalletEvent(true, 1) on the app event bus, closes the screen and shows 添加成功; any other result
 * shows the server's description. The loading dialog opened for the request is dismissed after
 * every response.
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
import android.widget.EditText;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.WalletEvent;
import me.evtatia.app.model.APIData;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.ui.widget.ActionBarHolder;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.utils.MessageObj;

public class WalletAddBankCardActivity extends BaseActivity implements View.OnClickListener {
	private ActionBarHolder titleBar;
    private LoadingDialog loadingDialog;
    
    protected EditText nameEditText, cardNumberEditText;
    protected Button bindButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_card);

		setupViews();
	}

	protected void setupViews() {
	    // Created before the button is wired, because the click handler shows it.
	    loadingDialog = new LoadingDialog(this);
	    
        titleBar = new ActionBarHolder(this);
        titleBar.titleText.setText("添加绑定银行卡");
        titleBar.leftContainer.setOnClickListener(this);
        
        nameEditText = (EditText) findViewById(R.id.editName);
        cardNumberEditText = (EditText) findViewById(R.id.editCardNumber);
        bindButton = (Button) findViewById(R.id.btnBind);
        bindButton.setOnClickListener(bindClickListener);
    }
	
    protected View.OnClickListener bindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String name = null;
            String accountNumber = null;
            // A null getText leaves the value null, which TextUtils.isEmpty treats as empty.
            if (nameEditText.getText() != null) {
                name = nameEditText.getText().toString();
            }
            if (cardNumberEditText.getText() != null) {
                accountNumber = cardNumberEditText.getText().toString();
            }
            
            // The name prompt takes priority, so the card-number prompt shows only once a name is
            // present.
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showToast("请输入真实姓名");
            } else if (TextUtils.isEmpty(accountNumber)) {
                ToastUtil.showToast("请输入正确的银行卡号");
            } else {
                loadingDialog.show();
                // false marks this binding as a bank card, where the Alipay screen passes true.
                Api.getInstance().requestWithdrawBind(accountNumber, name, false, MessageObj.obtain(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Only arg1 1 with what 1 is parsed; anything else falls through to the
                        // dismissal below.
                        switch (msg.arg1) {
                        case 1:
                            if (msg.what == 1) {
                                APIData<Map<String, Object>> apiData = (APIData<Map<String, Object>>) Api
                                        .isHttpResponseSuccess(
                                                new TypeToken<APIData<Map<String, Object>>>() {}.getType(), msg);
                                // When parsing yields null, no toast appears and only the dialog
                                // is dismissed.
                                if (apiData != null) {
                                    if (apiData.result == 1) {
                                        // Type 1 tells bus subscribers that a bank card was added.
                                        EvtaTiaApplication.getEventBus().post(new WalletEvent(true, 1));
                                        finish();
                                        ToastUtil.showToast("添加成功");
                                    } else {
                                        ToastUtil.showToast(apiData.getDesc());
                                    }
                                }

                            }
                            break;
                        default:
                            break;
                        }

                        // Runs after every response, so a failure still clears the spinner.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }, 1, 0));
            }
        }
    };

	public static Intent createIntent(Context context) {
		return new Intent(context, WalletAddBankCardActivity.class);
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.leftContainer) {
			finish();
		}
	}
}
