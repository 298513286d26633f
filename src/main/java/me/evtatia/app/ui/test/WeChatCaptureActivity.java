/*
 * Second barcode capture screen on the ZXing BaseCaptureActivity, drawn with an AutoScannerView
 * instead of a ViewfinderView. onCreate caches the preview surface and the scanner view. onResume
 * passes the inherited field a to the scanner view each time the screen comes back to the front. b
 * logs each decoded result, calls a(true, false) and toasts the text.
 */
package me.evtatia.app.ui.test;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.Toast;

import com.calmetro.evtatia.R;
import com.google.zxing.client.android.AutoScannerView;
import com.google.zxing.client.android.BaseCaptureActivity;
import com.google.zxing.Result;

public class WeChatCaptureActivity extends BaseCaptureActivity {

    private static final String TAG = WeChatCaptureActivity.class.getSimpleName();

    private SurfaceView previewView;
    private AutoScannerView autoScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_capture);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        autoScannerView = (AutoScannerView) findViewById(R.id.autoscanner_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must run after onCreate has found autoScannerView. If the layout lacks
        // R.id.autoscanner_view, this call throws a NullPointerException.
        autoScannerView.setCameraManager(a);
    }

    @Override
    public SurfaceView g() {
        // Same null fallback as the default capture screen. This class overrides no h(), so it
        // does not supply a ViewfinderView.
        return previewView == null ? (SurfaceView) findViewById(R.id.preview_view) : previewView;
    }

    @Override
    public void b(Result result, Bitmap barcode, float scaleFactor) { Log.i(TAG, "dealDecode ~~~~~ " + result.getText()+" "+barcode+" "+scaleFactor);
        // Called here in place of the e() call the default screen makes before its toast.
        a(true, false);
        Toast.makeText(this, result.getText(), Toast.LENGTH_LONG).show();
    }
}
