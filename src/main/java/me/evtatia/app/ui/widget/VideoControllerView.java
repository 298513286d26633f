/*
 * Extends the platform MediaController with show and hide notifications and a fallback duration.
 * setMediaPlayer wraps the given player so every call is forwarded unchanged except getDuration,
 * which falls back to totalTime while the player reports no positive duration. The controller
 * reads the duration through this wrapper when it draws its time and seek bar. show and hide
 * notify the listener after the platform's own work.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.widget.MediaController;

/**
 * The play/seek controller of the video players: tells a listener when it shows and hides, and
 * shows the known total time (setTotalTime, in milliseconds) while the player cannot tell its own
 * duration yet.
 */
public class VideoControllerView extends MediaController {

    public interface StatusChangeListener {
        void onShow();

        void onHide();
    }

    private StatusChangeListener statusChangeListener;
    /**
     * In milliseconds; 0 when unknown, in which case a player without a duration shows 0.
     */
    private long totalTime;

    public VideoControllerView(Context context) {
        super(context);
    }

    public void setStatusChange(StatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    public void setMediaPlayer(final MediaPlayerControl player) {
        // A null player is passed on as null rather than wrapped.
        super.setMediaPlayer(player == null ? null : new MediaPlayerControl() {
            @Override public void start() { player.start(); }
            @Override public void pause() { player.pause(); }
            @Override public int getDuration() {
                int duration = player.getDuration();
                // For example, a stream that is not yet prepared reports no positive duration;
                // after setTotalTime(95000) the controller shows a total of 95 s.
                return duration > 0 ? duration : (int) totalTime;
            }
            @Override public int getCurrentPosition() { return player.getCurrentPosition(); }
            @Override public void seekTo(int pos) { player.seekTo(pos); }
            @Override public boolean isPlaying() { return player.isPlaying(); }
            @Override public int getBufferPercentage() { return player.getBufferPercentage(); }
            @Override public boolean canPause() { return player.canPause(); }
            @Override public boolean canSeekBackward() { return player.canSeekBackward(); }
            @Override public boolean canSeekForward() { return player.canSeekForward(); }
            @Override public int getAudioSessionId() { return player.getAudioSessionId(); }
        });
    }

    @Override
    public void show(int timeout) {
        super.show(timeout);
        // Every show call notifies, including the no-argument show and calls made while already
        // showing.
        if (statusChangeListener != null) {
            statusChangeListener.onShow();
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Also reached when the controller hides itself after its timeout, since that goes through
        // hide.
        if (statusChangeListener != null) {
            statusChangeListener.onHide();
        }
    }

    public void showWithTimeout(int timeout) {
        show(timeout);
    }

    public void hideController() {
        hide();
    }

    /** Hidden, with no total time remembered for the next video. */
    public void resetController() {
        hide();
        // Cleared after hiding, so the next video's duration comes from its own player or from a
        // new setTotalTime.
        totalTime = 0;
    }
}
