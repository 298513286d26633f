/*
 * Shows a confirmation screen for a withdrawal awaiting manual review: the amount passed in the
 * intent, formatted as currency, and the current time. newIntent is the entry point and stores the
 * amount under "money", which onCreate reads before initView lays out the views.
 */
package me.evtatia.app.ui.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.text.DecimalFormat;

import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.ui.widget.ActionBarHolder;
import me.evtatia.app.util.TimeUtil;

public class WalletManualAuditActivity extends BaseActivity {

    private ActionBarHolder titleBar;

    protected TextView amountText;

    protected TextView timeText;

    protected int money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_maunal_audit);
        // Defaults to 0 when the extra is absent, which then displays as "0.00".
        money = getIntent().getIntExtra("money", 0);
        initView();
    }

    protected void initView() {
        titleBar = new ActionBarHolder(this);
        titleBar.leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.titleText.setText("\u6211\u7684\u94b1\u5305");
        amountText = (TextView) findViewById(R.id.tvAmount);
        timeText = (TextView) findViewById(R.id.time);
        // money is in cents
        String amount = new DecimalFormat("0.00").format(money / 100.0);
        amountText.setText(amount);
        // The time shown is when the screen opens, not when the request was made; it is passed in
        // seconds, hence the division by 1000.
        String time = TimeUtil.formatSmartTime(System.currentTimeMillis() / 1000);
        timeText.setText(time);
    }

    public static Intent newIntent(Context context, int money) {
        Intent intent = new Intent(context, WalletManualAuditActivity.class);
        intent.putExtra("money", money);
        return intent;
    }
}
