// Stand-in for the Hyphenate chat demo's BlacklistActivity (not served by any registry): there is
// no chat service here, so the screen says so.
package com.hyphenate.chatuidemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class BlacklistActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Blacklist: the chat service is not available");
        setContentView(text);
    }
}
