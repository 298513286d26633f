/*
 * Wraps one MediaPlayer for a service. loadAutoPlay releases any earlier player and prepares the
 * new source asynchronously, so state goes from BUFFERING to PAUSED, then to PLAYING if auto-play
 * or a play call asked for it. Every state change passes through setState, which tells the
 * listener and starts or stops a half-second tick that reports the position while playing. play,
 * pause and stop also handle audio focus, and stop also handles the notification.
 * getSeekBarListener maps a 0..SEEK_MAX seek bar onto the track's duration, and the ticks are
 * posted to the main looper.
 */
package me.evtatia.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.SeekBar;

import java.util.Locale;
import java.util.Map;

/**
 * The background player of EvtaTiaPlayerService: one MediaPlayer, its state (PlaybackStateCompat
 * values), a progress tick while playing, the player notification and the seek bar handling.
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /** Seek bars driven by the player run from 0 to this value. */
    private static final int SEEK_MAX = 1000;
    /**
     * Fixed id, so that notify and cancel address the same notification.
     */
    private static final int NOTIFICATION_ID = 0x2a01;
    /**
     * A 500 ms tick gives the listener about two progress updates per second while playing.
     */
    private static final long TICK_MS = 500;

    /**
     * Receives state changes, progress meant for a seek bar, and position ticks; only one listener
     * is kept, the one last passed to setListener.
     */
    public interface PlaybackListener {

        /**
         * state is the PlaybackStateCompat value just stored by setState.
         */
        void onStateChanged(int state);

        /**
         * @param playing  whether the player is playing
         * @param seeking  true while the user drags a seek bar given by getSeekBarListener
         * @param current  position as mm:ss
         * @param total    duration as mm:ss
         * @param progress position on the 0..SEEK_MAX scale
         * @param max      SEEK_MAX
         * @param seekable whether the duration is known
         */
        void onProgressUpdate(boolean playing, boolean seeking, String current, String total, int progress, int max, boolean seekable);

        /**
         * Position in milliseconds, sent only by the tick, and so only while playing.
         */
        void onPositionChanged(long position);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null before the first load and after release, stop or an error; every public method checks
     * it first.
     */
    private MediaPlayer mediaPlayer;
    private PlaybackListener listener;
    private Notification notification;
    /**
     * Remembered so that isSourceUri can tell whether a URI is the one already loaded; stop clears
     * it.
     */
    private Uri source;
    private int state = PlaybackStateCompat.STATE_NONE;
    /**
     * Set by onCompletion; a new load, play or stop clears it.
     */
    private boolean completed;
    /**
     * A start requested while preparing. The player cannot start before onPrepared, so play and
     * pause during BUFFERING change this flag instead of touching the player.
     */
    private boolean playWhenPrepared;

    /**
     * Reposts itself every TICK_MS, but only while PLAYING. setState removes it on every change,
     * so at most one copy is queued. Example: at 30000 ms of a 120000 ms track it reports progress
     * 30000*1000/120000 = 250.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                reportProgress(false, toSeek(getCurrentPosition()));
                if (listener != null) {
                    listener.onPositionChanged(getCurrentPosition());
                }
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public MusicPlayer(Context context) {
        this.context = context;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    /** Posts the player notification again, for example after its views changed; removes it once stopped. */
    public void updateNotification(int state) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || notification == null) {
            return;
        }
        if (state == PlaybackStateCompat.STATE_NONE) {
            manager.cancel(NOTIFICATION_ID);
        } else {
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Loads src (with optional request headers) and plays it once prepared when autoPlay is set,
     * otherwise leaves it paused at the start.
     */
    public void loadAutoPlay(String id, Uri src, Map<String, String> headers, boolean autoPlay) {
        // Releasing first removes the previous player and its tick before a new one exists, so two
        // players never play at once.
        release();
        source = src;
        completed = false;
        playWhenPrepared = autoPlay;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            // If setDataSource throws, the catch releases the half-built player and reports
            // STATE_ERROR, so the caller learns of the failure through the listener rather than
            // through an exception.
            mediaPlayer.setDataSource(context, src, headers);
            // BUFFERING is set before prepareAsync, so a play or pause that arrives during
            // preparation only adjusts playWhenPrepared.
            setState(PlaybackStateCompat.STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            release();
            setState(PlaybackStateCompat.STATE_ERROR);
        }
    }

    /**
     * True only when a player exists and the URI equals the loaded one; after stop or an error the
     * player is null, so the result is false.
     */
    public boolean isSourceUri(Uri uri) {
        return uri != null && mediaPlayer != null && uri.equals(source);
    }

    /** @param requestFocus whether to take the audio focus first */
    public void play(boolean requestFocus) {
        if (mediaPlayer == null) {
            return;
        }
        // Starting now would fail, so the request is remembered, and onPrepared calls play(true)
        // later.
        if (state == PlaybackStateCompat.STATE_BUFFERING) {
            playWhenPrepared = true;
            return;
        }
        // Only PAUSED or STOPPED start playback; calls in PLAYING, NONE or ERROR change nothing. A
        // finished track sits in STOPPED, so play starts it again.
        if (state == PlaybackStateCompat.STATE_PAUSED || state == PlaybackStateCompat.STATE_STOPPED) {
            if (requestFocus) {
                // Focus is requested with a null listener, so a later loss of focus is never
                // reported back to this class.
                audioManager().requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            completed = false;
            mediaPlayer.start();
            setState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    /** @param abandonFocus whether to give the audio focus back, for example to another screen's audio */
    public void pause(boolean abandonFocus) {
        if (mediaPlayer == null) {
            return;
        }
        // Pausing during preparation cancels the pending start, so the player stays PAUSED after
        // onPrepared.
        if (state == PlaybackStateCompat.STATE_BUFFERING) {
            playWhenPrepared = false;
        } else if (state == PlaybackStateCompat.STATE_PLAYING) {
            mediaPlayer.pause();
            setState(PlaybackStateCompat.STATE_PAUSED);
        }
        // Focus is given up whatever the state, even if nothing was playing.
        if (abandonFocus) {
            audioManager().abandonAudioFocus(null);
        }
    }

    public void stop() {
        // Remembers whether anything was loaded, so that focus, listener and notification are
        // touched only when a player existed; a second stop changes nothing visible.
        boolean loaded = mediaPlayer != null;
        release();
        source = null;
        completed = false;
        if (loaded) {
            audioManager().abandonAudioFocus(null);
            setState(PlaybackStateCompat.STATE_NONE);
            updateNotification(PlaybackStateCompat.STATE_NONE);
        }
    }

    public boolean isPlaying() {
        return state == PlaybackStateCompat.STATE_PLAYING;
    }

    public boolean isPaused() {
        return state == PlaybackStateCompat.STATE_PAUSED;
    }

    public boolean isPreparing() {
        return state == PlaybackStateCompat.STATE_BUFFERING;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Returns 0 with no player, while buffering or after an error. MediaPlayer reports -1 when the
     * duration is unknown, for example for a live stream, and the clamp turns that into 0, which
     * reportProgress then marks as not seekable.
     */
    public int getDuration() {
        if (mediaPlayer == null || state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_ERROR) {
            return 0;
        }
        return Math.max(0, mediaPlayer.getDuration());
    }

    /**
     * Returns 0 under the same conditions as getDuration, so a tick or report never queries a
     * player that is not ready.
     */
    public int getCurrentPosition() {
        if (mediaPlayer == null || state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_ERROR) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    /** Reports the dragged position while the user seeks and moves playback there on release. */
    public SeekBar.OnSeekBarChangeListener getSeekBarListener() {
        // Each call returns a new listener, but all of them act on this one player.
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are reported, flagged as seeking; the time shown is
                // worked out from the dragged value, not read from the player.
                if (fromUser) {
                    reportProgress(true, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the duration is known. Example: progress 250 on a 120000 ms
                // track seeks to 30000 ms. The long product keeps duration*1000 from overflowing
                // an int on tracks longer than about 35 minutes.
                int duration = getDuration();
                if (mediaPlayer != null && duration > 0) {
                    mediaPlayer.seekTo((int) ((long) duration * seekBar.getProgress() / SEEK_MAX));
                    // After the seek, the bar value is reported as a normal, non-seeking update.
                    reportProgress(false, seekBar.getProgress());
                }
            }
        };
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // PAUSED is always reported first, so the listener learns the track is ready; then
        // play(true) takes focus and starts, if auto-play or a play during buffering asked for it.
        setState(PlaybackStateCompat.STATE_PAUSED);
        if (playWhenPrepared) {
            play(true);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // STOPPED rather than NONE keeps the player loaded, so play can start again; the bar is
        // set to its full SEEK_MAX.
        completed = true;
        setState(PlaybackStateCompat.STATE_STOPPED);
        reportProgress(false, SEEK_MAX);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true tells MediaPlayer the error is handled, so onCompletion does not also
        // fire. The source is kept, but only a new loadAutoPlay can recover, because the player is
        // gone.
        release();
        setState(PlaybackStateCompat.STATE_ERROR);
        return true;
    }

    /**
     * The single place state changes. It drops any queued tick, then for PLAYING posts a new one
     * at once, so the first update comes without waiting TICK_MS.
     */
    private void setState(int newState) {
        state = newState;
        handler.removeCallbacks(tick);
        if (newState == PlaybackStateCompat.STATE_PLAYING) {
            handler.post(tick);
        }
        if (listener != null) {
            listener.onStateChanged(newState);
        }
    }

    /**
     * While seeking, the current time comes from the bar value: at 500 on a 200000 ms track it
     * shows 01:40. Otherwise it is read from the player; seekable is false while the duration is
     * 0.
     */
    private void reportProgress(boolean seeking, int progress) {
        if (listener == null) {
            return;
        }
        int duration = getDuration();
        String current = seeking ? format((long) duration * progress / SEEK_MAX) : format(getCurrentPosition());
        listener.onProgressUpdate(isPlaying(), seeking, current, format(duration), progress, SEEK_MAX, duration > 0);
    }

    /**
     * Converts milliseconds to the 0..SEEK_MAX scale, giving 0 when the duration is unknown; the
     * long product avoids overflow on long tracks.
     */
    private int toSeek(int position) {
        int duration = getDuration();
        return duration > 0 ? (int) ((long) position * SEEK_MAX / duration) : 0;
    }

    /**
     * Truncates to whole seconds and does not cap minutes at 59, so 3725000 ms gives 62:05;
     * Locale.US keeps the digits ASCII.
     */
    private static String format(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The tick is removed first so it cannot query a released player; the field is then nulled,
     * which every public method checks.
     */
    private void release() {
        handler.removeCallbacks(tick);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Looked up again on each call rather than kept.
     */
    private AudioManager audioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
