// Stand-in for EaseUI's EasePhotoView (not served by any registry): an ImageView whose picture can
// be zoomed with two fingers between the minimum and maximum scale and panned with one.
package com.hyphenate.easeui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Pinch zoom clamped between the minimum and maximum scale, plus one-finger panning when zoomed,
 * laid over a centred fit; unlike EaseUI's view, this stub has no double-tap zoom or fling and
 * lets panning carry the image past the view's edges.
 */
public class EasePhotoView extends ImageView {
    private float minScale = 1f;
    private float maxScale = 3f;
    private float scale = 1f;
    private float lastX, lastY;
    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaleDetector;

    public EasePhotoView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(minScale, Math.min(maxScale, scale * detector.getScaleFactor()));
                float factor = target / scale;
                scale = target;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setMaxScale(float max) {
        maxScale = max;
    }

    public void setMinScale(float min) {
        minScale = min;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && scale != 1f) {
                    zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0) return;
        Matrix fit = new Matrix();
        fit.setRectToRect(new android.graphics.RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new android.graphics.RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        fit.postConcat(zoom);
        super.setScaleType(ScaleType.MATRIX);
        setImageMatrix(fit);
    }
}
