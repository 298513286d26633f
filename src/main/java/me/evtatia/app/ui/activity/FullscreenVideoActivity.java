/*
 * Plays one video full screen. The intent factories put the url and the other extras; onCreate
 * reads them, hides the status and navigation bars, and when a url is present loads its cached
 * path with host headers, seeking to a saved or passed position. Vertical swipes adjust window
 * brightness on the left half and music volume on the right half, showing the new value in
 * cursorText; a short tap toggles the controller. onPause saves the position and releases the
 * player; onResume shows and starts it again. When a pid was passed, finish reopens the feed
 * detail screen with the current position.
 */
package me.evtatia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.b_2;
import com.calmetro.evtatia.R;

import java.io.File;
import java.util.Map;

import me.evtatia.app.model.FeedDetailInfo;
import me.evtatia.app.net.URLHelper;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.ui.widget.CustomVideoView;
import me.evtatia.app.ui.widget.FullScreenVideoView;
import me.evtatia.app.ui.widget.VideoControllerView;
import me.evtatia.app.util.CacheUtil;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.widget.RotateLoading;

public class FullscreenVideoActivity extends BaseActivity implements b_2, FullScreenVideoView.OnToggleFullScreenListener {
    private CustomVideoView videoView;
    VideoControllerView controller;
    TextView cursorText;
    AudioManager audioManager;
    int defaultWidth = 480;// 默认为480
    int defaultHeight = 640;// 默认为640
    /**
     * Updated only with non-zero positions, by savePlaybackPosition and by onConfigurationChanged.
     */
    int savedPosition;
    private String cachedUrl;
    private RotateLoading loadingView;
    /**
     * The touch-down point. touchDownY moves to the finger after every applied swipe step, so the
     * next step is measured from there rather than from the first touch.
     */
    int touchDownX, touchDownY;
    /**
     * Set by any applied brightness or volume step and cleared on each ACTION_DOWN, so a drag that
     * adjusted something does not also count as a tap.
     */
    boolean swiped;
    /**
     * Computed only when a url was given, in the same block that installs the touch listener.
     */
    int halfWidth, halfHeight;
    /**
     * Static, so every instance shares it, and each onCreate overwrites it.
     */
    public static String videoUrl;
    private String pid;// pid

    private String mid;// mid
    private long userId;// 用户id
    /**
     * Static and set by createFeedIntent before the activity starts; finish reads it to rebuild
     * the detail intent. A later createFeedIntent call replaces it for an instance already
     * running.
     */
    public static FeedDetailInfo feedDetail;
    /**
     * volume holds the music stream level; brightness is kept on the 0 to 255 scale of the system
     * setting.
     */
    int volume, brightness;
    int startVolume = 0;
    int startBrightness = 0;
    private String aids;//aid
    /**
     * Holds the first file path reported to a and is never overwritten afterwards.
     */
    private String cachedFilePath;
    private Map<String, String> headers;// video host header
    private int position;
    private int idType;

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, FullscreenVideoActivity.class);
        intent.putExtra("url", url);
        // No pid extra is put here, so finish does not open the detail screen for these intents.
        intent.putExtra("known_w_h", false);
        return intent;
    }

    public static Intent createSizedIntent(Context context, String url, int w, int h, boolean isSquare, int type) {
        Intent intent = new Intent(context, FullscreenVideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("width", w);
        intent.putExtra("height", h);
        intent.putExtra("known_w_h", isSquare);
        intent.putExtra("id_type", type);
        return intent;
    }

    public static Intent createFeedIntent(Context context, FeedDetailInfo detailInfo, String url, int w, int h,
                                          boolean isSquare, String pid, long userId, String aId, String mId, int type, int position) {
        Intent intent = new Intent(context, FullscreenVideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("width", w);
        intent.putExtra("height", h);
        intent.putExtra("pid", pid);
        intent.putExtra("user_id", userId);
        // The "type" extra is always 4; onCreate reads it but ignores the value.
        intent.putExtra("type", 4);
        feedDetail = detailInfo;
        intent.putExtra("known_w_h", isSquare);
        intent.putExtra("id_type", type);
        intent.putExtra("aids", aId);
        intent.putExtra("mid", mId);
        intent.putExtra("position", position);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logError("________________onCreate");
        // FLAG_FULLSCREEN hides the status bar; the navigation bar is hidden separately below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        aids = getIntent().getStringExtra("aids");
        videoUrl = getIntent().getStringExtra("url");
        pid = getIntent().getExtras().getString("pid");
        mid = getIntent().getExtras().getString("mid");
        userId = getIntent().getExtras().getLong("user_id");
        idType = getIntent().getExtras().getInt("id_type");
        position = getIntent().getExtras().getInt("position");
        getIntent().getIntExtra("type", 0);

        // SYSTEM_UI_FLAG_HIDE_NAVIGATION exists from API level 14 on, which is why it sits behind
        // the version check.
        if (Build.VERSION.SDK_INT >= 14) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        setContentView(R.layout.activity_fullscreen_video);
        cursorText = (TextView) findViewById(R.id.tv_cursor);
        loadingView = (RotateLoading) findViewById(R.id.rotateLoading);

        videoView = (CustomVideoView) findViewById(R.id.video_view);
        videoView.setOnToggleFullScreen(this);
        // Runs once the player is ready: it stops the loading spinner and warns when the music
        // volume read in onCreate is 0.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer arg0) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                    loadingView.stop();
                }
                if (volume == 0)
                    ToastUtil.showDefaultToast(FullscreenVideoActivity.this, "调大音量才能听到声音",
                            Toast.LENGTH_LONG);
            }
        });
        controller = new VideoControllerView(this);
        videoView.setMediaController(controller);
        videoView.setVisibility(View.VISIBLE);
        videoView.requestFocus();
        videoView.setOnCompletionListener(completionListener);
        // With an empty url nothing loads, and the touch listener, audio manager and screen sizes
        // are never set up.
        if (!TextUtils.isEmpty(videoUrl)) {
            cachedUrl = CacheUtil.getCachedPath(videoUrl);
            headers = URLHelper.getVideoHostHeader(videoUrl);
            videoView.setVideoPath(cachedUrl, headers);
            // A saved position takes precedence over the "position" extra; a zero in both means
            // playback starts from the beginning.
            if (savedPosition > 0) {
                videoView.seekToPosition(savedPosition);
            } else if (position > 0) {
                videoView.seekToPosition(position);
            }
            videoView.startPlayback();
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            halfWidth = DisplayUtils.getScreenWidth() / 2;
            halfHeight = DisplayUtils.getScreenHeight() / 2;
            brightness = readScreenBrightness();
            videoView.setOnTouchListener(touchListener);
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();
            }
        }
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Offsets are measured from the last touch-down point: a positive offset_y means the
            // finger moved up, and a positive offset_x means it moved left.
            int offset_y = (int) (touchDownY - event.getY());
            int offset_x = (int) (touchDownX - event.getX());
            // The mask strips the pointer index, so multi-touch action codes still match the cases
            // below.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = (int) event.getX();
                    touchDownY = (int) event.getY();
                    swiped = false;
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    if (cursorText != null)
                        cursorText.setVisibility(View.GONE);
                    // This counts as a tap only when no swipe adjusted anything and movement on both
                    // axes stays under 10 px.
                    if (!swiped && Math.abs(offset_x) < 10 && Math.abs(offset_y) < 10)
                        videoView.toggleController();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (cursorText != null)
                        cursorText.setVisibility(View.GONE);
                    // On cancel the controller toggles when movement on either axis is under 10
                    // px, without checking swiped.
                    if (Math.abs(offset_x) < 10 || Math.abs(offset_y) < 10)
                        videoView.toggleController();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only mostly vertical drags adjust anything; horizontal drags are ignored.
                    if (Math.abs(offset_y) > Math.abs(offset_x)) {
                        if (event.getX() - halfWidth < 0) {// 亮度
                            // Integer division sets the step. Example: a screen 1920 px tall gives
                            // halfHeight 960 and step 4. An upward move of 10 px passes the step
                            // and calls adjustBrightness(10 / 4 / 200 = 0.0125).
                            float step = (halfHeight / 200);
                            if (Math.abs(offset_y) > step) {
                                touchDownY = (int) event.getY();
                                swiped = true;
                                adjustBrightness(offset_y / step / 200f);
                            }
                        } else {// 声音
                            // Example: halfHeight 960 gives a step of 96 px. Each step raises or
                            // lowers the volume by exactly one level, however far the finger
                            // moved.
                            float step = (halfHeight / 10);
                            if (Math.abs(offset_y) > step) {
                                touchDownY = (int) event.getY();
                                swiped = true;
                                adjustVolume(offset_y > 0);
                            }
                        }
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Reads the system brightness setting (0 to 255). Any failure to read it yields 0.
     */
    public int readScreenBrightness() {
        int cur = 0;
        try {
            cur = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            return 0;
        }
        return cur;
    }

    /**
     * @param right true i.e. increment, false decrement
     */
    private void adjustVolume(boolean right) {
        if (right) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_VIBRATE);
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_VIBRATE);
        }
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (cursorText != null) {
            cursorText.setVisibility(View.VISIBLE);
            cursorText.setText("音量调节: " + volume);
        }
    }

    /**
     * @param percentOffset change of brightness, positive brightens, negative darkens
     */
    private void adjustBrightness(float percentOffset) {
        float newBrightness;
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        float oldBrightness = layout.screenBrightness;
        if (oldBrightness > 0)
            oldBrightness = layout.screenBrightness;
        else
            oldBrightness = brightness / 255f;
        newBrightness = oldBrightness + percentOffset;
        LogUtil.logError("oldB____" + oldBrightness + "___offB____" + percentOffset + "___newB___" + newBrightness
                + "______" + layout.screenBrightness);
        // The result is clamped to 0 to 1, the range a window brightness override accepts.
        if (newBrightness > 1.0) {
            newBrightness = 1f;
        } else if (newBrightness < 0.0f) {
            newBrightness = 0.0f;
        }
        layout.screenBrightness = newBrightness;

        getWindow().setAttributes(layout);
        brightness = (int) (newBrightness * 255);
        if (cursorText != null) {
            cursorText.setVisibility(View.VISIBLE);
            int percent = brightness * 100 / 255;
            cursorText.setText("亮度调节: " + percent);
        }
    }

    /**
     * Installed on the player, but does nothing when playback completes.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // The position must be saved before hideVideo releases the player, after which it would no
        // longer be available.
        savePlaybackPosition();
        hideVideo();
        LogUtil.logError("________________onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.logError("________________onResume");

        // Undoes hideVideo from onPause; this also runs right after onCreate.
        videoView.setVisibility(View.VISIBLE);
        videoView.startPlayback();
    }

    // 保存进度
    private void savePlaybackPosition() {
        // Zero readings are skipped so that a position saved earlier is not wiped.
        if (videoView != null && videoView.getCurrentPositionIgnorePlaybackState() != 0)
            savedPosition = videoView.getCurrentPositionIgnorePlaybackState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.logError("________________onStart");

    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.logError("________________onStop");

    }

    @Override
    public void finish() {
        super.finish();
        // Only feed intents carry a pid, so only they lead back to the detail screen. If the
        // player reports 0, the position from the intent or from onToggleFullScreen is passed back
        // instead.
        if (!TextUtils.isEmpty(pid)) {
            Intent intent = FeedDetailActivity.createDetailIntent(this, feedDetail, pid, userId, idType);
            int currentPosition = videoView.getCurrentPositionIgnorePlaybackState() != 0
                    ? videoView.getCurrentPositionIgnorePlaybackState() : position;
            intent.putExtra("position", currentPosition);
            startActivity(intent);
        }
        videoView.releasePlayback();
    }

    @Override
    public void onBackPressed() {
        // Activity's default back handling calls finish, which already releases the player before
        // this release.
        super.onBackPressed();
        videoView.releasePlayback();

    }

    private void hideVideo() {
        if (controller != null)
            controller.hideController();
        if (videoView != null) {
            videoView.releasePlayback();
            videoView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.logError("________________onDestroy");
        videoView.releasePlayback();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            LogUtil.logError("_____________ConfigChanged______Land");

        } else if (newConfig.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            LogUtil.logError("_____________ConfigChanged______ReverseLand");

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtil.logError("_____________ConfigChanged______Portrait");

        } else {
            LogUtil.logError("_____________ConfigChanged______" + newConfig.orientation);

        }
        // Any configuration change stores the current non-zero position; the orientation branches
        // above only log.
        if (videoView != null && videoView.getCurrentPositionIgnorePlaybackState() != 0)
            savedPosition = videoView.getCurrentPositionIgnorePlaybackState();
    }

    @Override
    public void onToggleFullScreen(boolean isFullScreen, int position) {
        // Leaving full screen stores the controller's position before finish, so the detail screen
        // resumes from it. Entering full screen always requests landscape.
        if (!isFullScreen) {
            this.position = position;
            finish();
        } else {
            setRequestedOrientation(isFullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void a(File videoFile, String url, int usedFor) {
        // Keeps the path of the first reported file only, and only while the activity is not
        // finishing.
        if (!isFinishing() && videoFile != null && TextUtils.isEmpty(cachedFilePath)) {
            cachedFilePath = videoFile.getAbsolutePath();
        }

    }
}
