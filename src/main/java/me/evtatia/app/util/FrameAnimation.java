/*
 * Decodes the stream with GifDecoder and adds each frame as a BitmapDrawable with that frame's
 * delay, taking the drawable's own bounds from the first frame. Apart from normal
 * AnimationDrawable playback it keeps its own frame cursor, moved only by advance and read by
 * getCurrentFrame and getCurrentDuration.
 */
package me.evtatia.app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class FrameAnimation extends AnimationDrawable {
    private int currentFrame = 0;
    private FrameListener frameListener;

    public interface FrameListener {
        void onFrameAdvanced();
    }

    public FrameAnimation(InputStream encodedAnim, FrameListener listener) {
        frameListener = listener;
        final GifDecoder d = new GifDecoder();
        d.read(encodedAnim);
        final int N = d.getFrameCount();
        Bitmap bitmap;
        BitmapDrawable drawable;
        for (int i = 0; i < N; ++i) {
            bitmap = d.getFrame(i);
            drawable = new BitmapDrawable(bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            this.addFrame(drawable, d.getDelay(i));

            if (i == 0) {
                this.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
        }
    }

    public void advance() {
        // Wraps to 0 after the last frame, e.g. with three frames the cursor goes 0, 1, 2, 0; the
        // listener is told after each step.
        currentFrame = (currentFrame + 1) % getNumberOfFrames();
        if (frameListener != null) {
            frameListener.onFrameAdvanced();
        }
    }

    public int getCurrentDuration() {
        return getDuration(currentFrame);
    }

    public Drawable getCurrentFrame() {
        return getFrame(currentFrame);
    }
}
