/*
 * The caller builds the intent with a media URL. onCreate plays it in a full-screen VideoView with
 * playback controls.
 */
package me.evtatia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import me.evtatia.app.ui.activity.base.BaseFragmentActivity;

/**
 * The feed menu's "test video" entry: plays a feed's media URL in a plain VideoView with its controls.
 */
public class TestActivity extends BaseFragmentActivity {

    public static Intent createIntent(Context context, String url) {
        return new Intent(context, TestActivity.class).putExtra("url", url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        String url = getIntent().getStringExtra("url");
        // Without a url extra the player stays empty and nothing starts.
        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
            // start may be called before preparation; VideoView begins playing once the media is
            // ready.
            videoView.start();
        }
    }
}
