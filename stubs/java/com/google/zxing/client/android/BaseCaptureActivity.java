// Stand-in for the capture screen base of a zxing Android capture library (not served by any
// registry; zxing core is; members are called by obfuscated names: field a = the camera manager,
// g() = the preview SurfaceView, h() = the viewfinder, b(result, thumbnail, scale) = a code was
// decoded, e() / a(beep, vibrate) = signal it). Preview frames are decoded for real on a worker
// thread until a code is found.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

import java.io.IOException;

@SuppressWarnings("deprecation")
public abstract class BaseCaptureActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "BaseCaptureActivity";

    protected CameraManager a;
    private boolean hasSurface;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Decoder decoder = new Decoder();

    public abstract SurfaceView g();

    public ViewfinderView h() {
        return null;
    }

    public abstract void b(Result result, android.graphics.Bitmap barcode, float scaleFactor);

    /** Beep and vibrate. */
    public void e() {
        a(true, true);
    }

    public void a(boolean beep, boolean vibrate) {
        if (beep) {
            try {
                final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
                main.postDelayed(tone::release, 300);
            } catch (RuntimeException e) {
                Log.w(TAG, "no beep", e);
            }
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            try {
                if (vibrator != null) vibrator.vibrate(200);
            } catch (SecurityException e) {
                Log.w(TAG, "no vibration", e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        a = new CameraManager(getApplication());
        ViewfinderView viewfinder = h();
        if (viewfinder != null) viewfinder.setCameraManager(a);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        SurfaceHolder holder = g().getHolder();
        if (hasSurface) startCamera(holder);
        else holder.addCallback(this);
    }

    @Override
    protected void onPause() {
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
        a.stopPreview();
        a.closeDriver();
        if (!hasSurface) g().getHolder().removeCallback(this);
        super.onPause();
    }

    private void startCamera(SurfaceHolder holder) {
        try {
            a.openDriver(holder);
            a.startPreview();
            a.requestPreviewFrame(frames);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "camera not available", e);
        }
    }

    private final Camera.PreviewCallback frames = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            final Handler handler = decodeHandler;
            final android.graphics.Point size = a.getPreviewSize();
            if (handler == null || data == null || size == null) return;
            handler.post(() -> {
                Rect frame = a.getFramingRectInPreview(size.x, size.y);
                final Decoder.Decoded decoded = decoder.decode(data, size.x, size.y, frame);
                main.post(() -> {
                    if (decoded != null) b(decoded.result, decoded.thumbnail, decoded.scaleFactor);
                    else a.requestPreviewFrame(frames);
                });
            });
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
