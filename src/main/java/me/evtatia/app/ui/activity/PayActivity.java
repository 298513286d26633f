/*
 * The caller builds the intent with the teacher, the question type, the price and an ltime extra.
 * The screen shows the price, and a tap starts a Pingpp payment built from those extras. The
 * payment's answer comes back through onActivityResult, which decides whether to go on to asking.
 */
package me.evtatia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.pingplusplus.android.Pingpp;

import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.util.ToastUtil;

/**
 * Pays for a question to a teacher: shows the price and hands the charge to Ping++; only a
 * "success" answer opens the question box (AskActivity), any other answer leaves it unpaid.
 */
public class PayActivity extends BaseFragmentActivity {

    public static Intent createIntent(Context context, String teacherUid, int qtype, double price, int ltime) {
        return new Intent(context, PayActivity.class).putExtra("tuid", teacherUid).putExtra("qtype", qtype)
                .putExtra("price", price).putExtra("ltime", ltime);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView priceView = new TextView(this);
        // A missing price shows as 0.0.
        priceView.setText(String.valueOf(getIntent().getDoubleExtra("price", 0)));
        Button pay = new Button(this);
        pay.setText(R.string.social_pay);
        root.addView(priceView);
        root.addView(pay);
        setContentView(root);
        // The charge is JSON text built from the extras. The price goes in as a double, so a price
        // of 12 is sent as 12.0.
        pay.setOnClickListener(v -> Pingpp.createPayment(this, "{\"amount\":" + getIntent().getDoubleExtra("price", 0)
                + ",\"tuid\":\"" + getIntent().getStringExtra("tuid") + "\",\"qtype\":" + getIntent().getIntExtra("qtype", 0) + "}"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the payment request's reply, when it carries extras, is handled; anything else is
        // ignored and the screen stays.
        if (requestCode != Pingpp.REQUEST_CODE_PAYMENT || data == null || data.getExtras() == null) {
            return;
        }
        // The constant is compared first, so a missing pay_result counts as unpaid rather than
        // failing.
        if ("success".equals(data.getExtras().getString("pay_result"))) {
            // The question box gets the same teacher and question type. This screen finishes so
            // that Back does not return to a paid order.
            startActivity(AskActivity.newQaIntent(this, null, getIntent().getStringExtra("tuid"), getIntent().getIntExtra("qtype", 0)));
            finish();
        } else {
            ToastUtil.showToast(R.string.social_unpaid);
        }
    }
}
