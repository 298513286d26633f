// Stand-in for the camera part of zxing's Android capture library (not served by any registry;
// zxing core is): opens the back camera, runs its preview on the capture screen's surface, hands
// preview frames to the decoder, and gives the square scanning frame, on screen and in preview
// coordinates.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraManager {
    private final Point screen;
    private Camera camera;
    private Point preview;
    private boolean previewing;

    public CameraManager(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screen = new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) throw new IOException("no camera");
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            long screenArea = (long) screen.x * screen.y;
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    if (best == null || Math.abs((long) size.width * size.height - screenArea)
                            < Math.abs((long) best.width * best.height - screenArea)) best = size;
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
                camera.setParameters(parameters);
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            preview = size != null ? new Point(size.width, size.height) : new Point(screen.y, screen.x);
            if (screen.y > screen.x) camera.setDisplayOrientation(90);
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to callback (once). */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) camera.setOneShotPreviewCallback(callback);
    }

    /** The scanning frame on screen: a centred square, 5/8 of the screen's shorter side. */
    public Rect getFramingRect() {
        // Computed from the screen alone, so a rect comes back at any time. zxing's CameraManager
        // gives null until the camera is open. It also sizes the width and height separately, from
        // the screen's width and height within fixed bounds, rather than as one square.
        int size = Math.min(screen.x, screen.y) * 5 / 8;
        int left = (screen.x - size) / 2;
        int top = (screen.y - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    /** The same frame in a preview image of width x height (the preview is scaled to the screen). */
    public Rect getFramingRectInPreview(int width, int height) {
        int size = getFramingRect().width() * Math.min(width, height) / Math.min(screen.x, screen.y);
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    public Point getPreviewSize() {
        return preview;
    }
}
