/*
 * The caller passes the order and a can_rate flag, and the flag alone decides whether the stars
 * can be changed and the button used. A tap posts the order's id and the whole-star count to qa/z.
 * The handler closes the screen only when the response counts as a success; otherwise the screen
 * stays for another try.
 */
package me.evtatia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.Serializable;

import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.util.ToastUtil;

/**
 * Rates an answered question and closes it (POST qa/z); only the asker of an answered question may
 * rate (the flag the caller passes), otherwise the order is only shown.
 */
public class RatingActivity extends BaseFragmentActivity {

    /** The question and teacher being rated. */
    public static class OrderInfo implements Serializable {
        /**
         * Serializable so the whole object can travel as the order extra. This screen reads only
         * nickname and qaId.
         */
        public String teacherId;
        public String avatar;
        public String nickname;
        public int roleCode;
        public double price;
        public String qaId;
        public int actionCode;
    }

    public static Intent newIntentForOrder(Context context, OrderInfo orderInfo, boolean canRate) {
        return new Intent(context, RatingActivity.class).putExtra("order", orderInfo).putExtra("can_rate", canRate);
    }

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On failure the screen stays open, so the user can tap again.
            if (Api.isHttpResponseSuccess(RatingActivity.this, msg)) {
                ToastUtil.showToast(R.string.success);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing order shows an empty name.
        final OrderInfo order = (OrderInfo) getIntent().getSerializableExtra("order");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(order == null ? "" : order.nickname);
        final RatingBar ratingBar = new RatingBar(this);
        ratingBar.setNumStars(5);
        Button rate = new Button(this);
        rate.setText(R.string.social_rate);
        // Defaults to false, so an intent without the flag only shows the order.
        boolean canRate = getIntent().getBooleanExtra("can_rate", false);
        // Indicator mode makes the bar read-only, matching the disabled button.
        ratingBar.setIsIndicator(!canRate);
        rate.setEnabled(canRate);
        root.addView(name);
        root.addView(ratingBar);
        root.addView(rate);
        setContentView(root);
        // The rating is cast down to whole stars, so 3.5 stars is sent as score 3.
        rate.setOnClickListener(v -> Api.getInstance().post("qa/z", new FormEncodingBuilder()
                .add("id", order.qaId).add("score", String.valueOf((int) ratingBar.getRating())).build(), handler));
    }
}
