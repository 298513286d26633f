// Stand-in for the Ping++ payment SDK's PaymentActivity (not served by any registry): answers the
// charge at once with the result of an unpaid payment (see Pingpp).
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String answer = Pingpp.nextAnswer;
        Pingpp.nextAnswer = null;
        Intent result = new Intent();
        if ("success".equals(answer)) {
            result.putExtra("pay_result", "success");
            result.putExtra("error_msg", "");
        } else {
            result.putExtra("pay_result", answer != null ? answer : "fail");
            result.putExtra("error_msg", "unpaid");
        }
        result.putExtra("extra_msg", "");
        setResult(RESULT_OK, result);
        finish();
    }
}
