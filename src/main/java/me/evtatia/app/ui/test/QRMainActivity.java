/*
 * Launcher screen for the two barcode capture screens in this package. onCreate inflates the
 * layout and wires one button to start DefaultCaptureActivity and another to start
 * WeChatCaptureActivity. Each launch uses a plain explicit Intent with no extras.
 */
package me.evtatia.app.ui.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calmetro.evtatia.R;

public class QRMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_main);

        ((Button) findViewById(R.id.default_start)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses startActivity rather than startActivityForResult, because each capture
                // screen shows its own result and returns nothing here.
                Intent intent = new Intent(QRMainActivity.this, DefaultCaptureActivity.class);
                startActivity(intent);
            }
        });

        ((Button) findViewById(R.id.wechat_start)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QRMainActivity.this, WeChatCaptureActivity.class);
                startActivity(intent);
            }
        });

    }
}
