// Stand-in for the Ping++ payment SDK's Pingpp (not served by any registry). No payment channel
// exists here: a payment is handed to PaymentActivity, which answers as an unpaid charge does
// ("fail"). Only a test's own call to answerNextPaymentForTest may make the next answer "success".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 1010;

    static String nextAnswer;

    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("charge", charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /** For tests only: the pay_result of the next payment. */
    public static void answerNextPaymentForTest(String payResult) {
        nextAnswer = payResult;
    }
}
