/*
 * Video view on FullScreenVideoView that reports playback start and stop to one optional
 * PlayStateListener and can measure itself to a fixed size. stop and startPlayback each call the
 * superclass first and notify the listener only after that call returns.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CustomVideoView extends FullScreenVideoView {

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int mVideoWidth;
    private int mVideoHeight;

    private PlayStateListener listener;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the stored size only when both dimensions are non-zero, ignoring the parent's
        // measure specs; otherwise it defers to the superclass measurement.
        if (mVideoHeight != 0 && mVideoWidth != 0) {
            setMeasuredDimension(mVideoWidth, mVideoHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (listener != null) {
            listener.onStop();
        }
    }

    @Override
    public void startPlayback() {
        super.startPlayback();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Holds a single listener. A later call replaces it, and passing null turns notifications off.
     */
    public void setListener(PlayStateListener listener) {
        this.listener = listener;
    }

    public interface PlayStateListener {
        void onStart();

        void onStop();
    }

}
