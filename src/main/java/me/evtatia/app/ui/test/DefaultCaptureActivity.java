/*
 * Barcode capture screen built on the ZXing BaseCaptureActivity. onCreate inflates the capture
 * layout and caches the preview surface and the viewfinder. g() and h() hand those views out. b
 * receives each decoded result, logs it, calls e() and shows the decoded text in a toast.
 */
package me.evtatia.app.ui.test;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.Toast;

import com.calmetro.evtatia.R;
import com.google.zxing.client.android.BaseCaptureActivity;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.Result;

public class DefaultCaptureActivity extends BaseCaptureActivity {

    private static final String TAG = DefaultCaptureActivity.class.getSimpleName();

    private SurfaceView previewView;
    private ViewfinderView viewfinderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
    }

    @Override
    public SurfaceView g() {
        // If the field is still null, this looks the view up again, so a call before onCreate
        // caches it still returns the view once the layout has been inflated.
        return previewView == null ? (SurfaceView) findViewById(R.id.preview_view) : previewView;
    }

    @Override
    public ViewfinderView h() {
        return viewfinderView == null ? (ViewfinderView) findViewById(R.id.viewfinder_view) : viewfinderView;
    }

    @Override
    public void b(Result result, Bitmap barcode, float scaleFactor) { Log.i(TAG, "dealDecode ~~~~~ " + result.getText() + " " + barcode + " " + scaleFactor);
        e();
        Toast.makeText(this, result.getText(), Toast.LENGTH_LONG).show();
    }

}
