// Stand-in for the Hyphenate chat demo's CallActivity (not served by any registry): there is no
// call service here, so the screen shows the call it was asked for and that it can't be placed.
package com.hyphenate.chatuidemo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CallActivity extends Activity {

    public static Intent newInstance(Context context, String qaid, String username, String uid, int ltime,
                                     int qtype, boolean isAsk, boolean isComingCall) {
        return new Intent(context, CallActivity.class)
                .putExtra("qaid", qaid).putExtra("username", username).putExtra("uid", uid)
                .putExtra("ltime", ltime).putExtra("qtype", qtype).putExtra("is_ask", isAsk)
                .putExtra("isComingCall", isComingCall);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Call " + getIntent().getStringExtra("uid") + ": the call service is not available");
        setContentView(text);
    }
}
