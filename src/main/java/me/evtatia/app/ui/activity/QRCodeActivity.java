/*
 * onCreate lays out a fixed-size image with a name line under the title bar. If someone is signed
 * in, it fills them with the nickname and the QR code of the uid. encode turns text into a bitmap
 * by copying each cell of the writer's matrix into one pixel.
 */
package me.evtatia.app.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.me.MineListActivity;

/**
 * My QR code: the signed-in user's id as a QR code, with the nickname under it, for others to
 * scan.
 */
public class QRCodeActivity extends BaseFragmentActivity {

    /**
     * Used both as the bitmap's pixel size and as the image view's size, so the code is shown
     * without scaling.
     */
    private static final int SIZE = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView codeView = new ImageView(this);
        TextView nameView = new TextView(this);
        nameView.setGravity(Gravity.CENTER);
        content.addView(codeView, new LinearLayout.LayoutParams(SIZE, SIZE));
        content.addView(nameView);
        MineListActivity.setContentUnderTitle(this, "我的二维码", content);
        DataLogin login = EvtaTiaApplication.getInstance().getLogin();
        // Without a login both views stay empty.
        if (login != null) {
            nameView.setText(login.getNickname());
            codeView.setImageBitmap(encode(String.valueOf(login.getUid())));
        }
    }

    /** The text as a black-on-white QR code bitmap, or null when it cannot be encoded. */
    static Bitmap encode(String text) {
        try {
            // Asking the writer for SIZE by SIZE gives a matrix at least that big, so every x,y
            // read in the loops is in range.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            // This is one setPixel call per cell, 480 × 480 = 230400 in all, on the main thread.
            // Each set module becomes black and everything else white.
            for (int y = 0; y < SIZE; y++)
                for (int x = 0; x < SIZE; x++)
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            return bitmap;
        } catch (WriterException e) {
            // An encoding failure returns null, which leaves the image view without a picture.
            return null;
        }
    }
}
