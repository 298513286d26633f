/*
 * Wraps the platform VideoView so a screen can pin it to a given size, flip a full-screen flag on
 * a double tap, and resume where playback stopped. Pause, stop, release and every position query
 * go through rememberPosition. It copies the player's position into lastPosition only while that
 * position is positive, so the value outlives the player being torn down. currentPath holds the
 * loaded path: setting a path stores it, stopping clears it, and setVideoPathIfChanged compares
 * against it so a caller loads again only when the path differs. The controller is kept so
 * toggleController can show or hide it.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.Map;

/**
 * A VideoView for the feed and detail players: it can be given a fixed size (full screen), keeps
 * the last known position across pause and release, loads a path (given with request headers),
 * shows or hides its controller on demand, and reports a double tap as a full-screen toggle.
 */
public class FullScreenVideoView extends VideoView {

    public interface OnToggleFullScreenListener {
        void onToggleFullScreen(boolean isFullScreen, int position);
    }

    private int fixedWidth;
    private int fixedHeight;
    /**
     * Kept across stop and release; only reset, seekToPosition or a positive player position
     * change it.
     */
    private int lastPosition;
    private String currentPath;
    private boolean fullScreen;
    private MediaController controller;
    private OnToggleFullScreenListener toggleListener;
    private final GestureDetector gestureDetector;

    public FullScreenVideoView(Context context) {
        this(context, null);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The listener reads toggleListener when the tap happens, so the listener may be set after
        // construction.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Without a listener the tap is not consumed and the flag stays as it was, so the
                // event goes on to the normal dispatch.
                if (toggleListener == null) {
                    return false;
                }
                // The flag is flipped before the call so the listener receives the new state:
                // false becomes true, and the listener is told to enter full screen at the current
                // position.
                fullScreen = !fullScreen;
                toggleListener.onToggleFullScreen(fullScreen, getCurrentPositionIgnorePlaybackState());
                return true;
            }
        });
    }

    /** A fixed size the view takes whatever its parent offers (0 for the normal measuring). */
    public void setVideoSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes must be positive. A single zero falls back to the platform's measuring, which
        // sizes the view from the video's aspect ratio.
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Double taps are seen before the touch listener the screens set, which takes every event. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event first, and the view's own dispatch is skipped only when
        // the detector reports the event handled (a double tap with a listener set).
        return gestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void setMediaController(MediaController controller) {
        // Kept here so toggleController can ask whether the controller is showing and switch it.
        this.controller = controller;
        super.setMediaController(controller);
    }

    public void setOnToggleFullScreen(OnToggleFullScreenListener listener) {
        this.toggleListener = listener;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void toggleController() {
        if (controller == null) {
            return;
        }
        if (controller.isShowing()) {
            controller.hide();
        } else {
            controller.show();
        }
    }

    /**
     * The path goes to the view as its URI; the headers (a Host header naming the video's host, for
     * a DNS rewriting that nothing turns on) are not needed.
     */
    public void setVideoPath(String path, Map<String, String> headers) {
        // Stored before loading so setVideoPathIfChanged already matches this path.
        currentPath = path;
        setVideoURI(Uri.parse(path));
    }

    @Override
    public void setVideoPath(String path) {
        currentPath = path;
        super.setVideoPath(path);
    }

    /**
     * True when this path is the one already loaded (nothing to do); false when it is another,
     * which the caller then loads.
     */
    public boolean setVideoPathIfChanged(String path) {
        // A null path always answers false, so the caller loads it. After stop, release or reset,
        // currentPath is null, so every path answers false.
        return path != null && path.equals(currentPath);
    }

    public void startPlayback() {
        start();
    }

    public void stop() {
        // The position is read before stopPlayback, while the player can still report it.
        rememberPosition();
        stopPlayback();
        currentPath = null;
    }

    @Override
    public void pause() {
        rememberPosition();
        super.pause();
    }

    /** Stops and frees the player, keeping the position for a later resume. */
    public void releasePlayback() {
        rememberPosition();
        stopPlayback();
        currentPath = null;
    }

    /** Stops and forgets the video and its position. */
    public void reset() {
        // Unlike stop, the position is not read first and is then zeroed, so queries return 0
        // until playback reports a positive position.
        stopPlayback();
        lastPosition = 0;
        currentPath = null;
    }

    public void seekToPosition(int position) {
        // Stored at once so a query before the seek lands, or while the player is not ready,
        // already returns the target.
        lastPosition = position;
        seekTo(position);
    }

    /**
     * The playing position, or the last one known while the player is not ready (where
     * getCurrentPosition answers 0).
     */
    public int getCurrentPositionIgnorePlaybackState() {
        rememberPosition();
        return lastPosition;
    }

    private void rememberPosition() {
        int position = getCurrentPosition();
        // Zero never overwrites a known position. For example, after a release at 42000 ms a query
        // still returns 42000 while the player answers 0.
        if (position > 0) {
            lastPosition = position;
        }
    }
}
