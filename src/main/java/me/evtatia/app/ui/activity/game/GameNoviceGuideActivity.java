/*
 * Plays a full-screen guide video, then shows tips and sends the player to the tuner or straight
 * into the guitar game with the song info it received. The video resource is picked by the
 * screen's short side. When playback ends, the video is hidden and the first tip panel shows for
 * three seconds before fading. A single ObjectAnimator, built in onStart, is retargeted by fadeOut
 * for each panel. A static helper decides whether to open the microphone latency screen first.
 */
package me.evtatia.app.ui.activity.game;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.calmetro.evtatia.R;

import me.evtatia.app.model.GuitarProInfor;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.tool.ToolTunerActivity;
import me.evtatia.app.ui.widget.FullScreenVideoView;
import me.evtatia.app.ui.widget.VideoControllerView;
import me.evtatia.app.util.PreferenceHelper;
import me.evtatia.app.util2.ScreenMetrics;

/**
 * 引导
 */

public class GameNoviceGuideActivity extends BaseFragmentActivity implements
        OnClickListener {
    private FullScreenVideoView videoView;
    private View tunerButton;
    private View gameButton;
    private View backButton;
    private View nextButton;
    private View infoContainer1;
    private View infoContainer2;
    private GuitarProInfor guitarProInfo;
    private ObjectAnimator fadeAnimator;

    /**
     * Opens MicLatencyActivity with the song info when the stored latency flag is false or unset,
     * and returns whether it did so.
     */
    public static boolean launchLatencyCheckIfNeeded(Activity activity,
                                                     GuitarProInfor info) {
        boolean started = false;
        if (!PreferenceHelper.getInstance().getBooleanOrDefault("is_audio_latency_exist",
                false)) {
            activity.startActivity(new Intent(activity, MicLatencyActivity.class)
                    .putExtra("key_guitar_pro_infor", info));
            started = true;
        }
        return started;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_novice_guide);
        this.guitarProInfo = (GuitarProInfor) getIntent().getSerializableExtra(
                "key_guitar_pro_infor");
        // Builds an android.resource URI from the package name and the raw resource id. Short
        // sides of 1080 px or more get the 1080 file; smaller screens get the 480 one.
        String baseUrl = "android.resource://" + getPackageName() + "/";
        ScreenMetrics screenMetrics = ScreenMetrics.getInstance();
        String url = screenMetrics.getShortSide() >= 1080 ? baseUrl
                + R.raw.game_guide_file_1080 : baseUrl + R.raw.game_guide_file_480;
        videoView = (FullScreenVideoView) findViewById(R.id.video);
        tunerButton = findViewById(R.id.btn_tuner);
        gameButton = findViewById(R.id.btn_game);
        backButton = findViewById(R.id.btn_back);
        nextButton = findViewById(R.id.btn_next);
        infoContainer1 = findViewById(R.id.info_container1);
        infoContainer2 = findViewById(R.id.info_container2);
        // Both overlays start hidden while the video plays.
        infoContainer1.setVisibility(View.GONE);
        infoContainer2.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        infoContainer1.setOnClickListener(this);
        infoContainer2.setOnClickListener(this);
        tunerButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        gameButton.setOnClickListener(this);
        videoView.setMediaController(new VideoControllerView(this));
        videoView.setFullScreen(true);
        videoView.setVideoURI(Uri.parse(url));
        // When playback ends, the video is hidden and the first panel shown. A runnable posted on
        // the video view fades the panel out after 3000 ms.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                videoView.setVisibility(View.GONE);
                infoContainer1.setVisibility(View.VISIBLE);
                videoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fadeOut(infoContainer1);
                    }
                }, 3000);
            }
        });
        // The long side is passed as width and the short side as height.
        videoView.setVideoSize(screenMetrics.getLongSide(),
                screenMetrics.getShortSide());

        videoView.requestFocus();
        videoView.startPlayback();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animator is created here rather than in onCreate, so a fadeOut before onStart would
        // hide the view without animating. Each onStart replaces it with a new one.
        initFadeAnimator();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initFadeAnimator() {
        fadeAnimator = new ObjectAnimator();
        // Fades alpha from 1 to 0 over one second. The listener shows the target at full alpha on
        // start, then on end hides it and restores alpha to 1, so a faded panel can be shown again
        // fully opaque.
        fadeAnimator.setFloatValues(1f, 0f);
        fadeAnimator.setPropertyName("alpha");
        fadeAnimator.setDuration(1000);
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (fadeAnimator.getTarget() != null) {
                    ((View) fadeAnimator.getTarget()).setVisibility(View.VISIBLE);
                    ((View) fadeAnimator.getTarget()).setAlpha(1f);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (fadeAnimator.getTarget() != null) {
                    ((View) fadeAnimator.getTarget()).setVisibility(View.GONE);
                    ((View) fadeAnimator.getTarget()).setAlpha(1f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void fadeOut(View view) {
        if (fadeAnimator != null) {
            // The one animator is reused for every panel by pointing it at the given view.
            fadeAnimator.setTarget(view);
            fadeAnimator.start();
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button shows the second tip panel instead of leaving; the next button fades
            // that panel away.
            case R.id.btn_back:
                infoContainer2.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_tuner:
                // The tuner is opened for result with request code 1, and onActivityResult then
                // enters the game.
                startActivityForResult(new Intent(this, ToolTunerActivity.class), 1);
                break;
            // Starting the game also finishes this guide, removing it from the back stack.
            case R.id.btn_game:
                startActivity(new Intent(this, GuitarGameActivity.class)
                        .putExtra("key_guitar_pro_infor", guitarProInfo));
                finish();
                break;
            case R.id.btn_next:
                fadeOut(infoContainer2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the tuner, whatever its result code, starts the game with the same song
        // info and closes the guide.
        if (requestCode == 1) {
            startActivity(new Intent(this, GuitarGameActivity.class)
                    .putExtra("key_guitar_pro_infor", guitarProInfo));
            finish();
        }
    }

}
