/*
 * Builds a name line, a singer line and a disabled play button, then requests the score details.
 * The reply comes back to handler, which parses it, stores details and enables the button only
 * when the score can be played. A tap takes the score's game data and starts GuitarGameActivity
 * through GameLauncher, unless GameNoviceGuideActivity.launchLatencyCheckIfNeeded has already
 * taken over the launch.
 */
package me.evtatia.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.model.Base;
import me.evtatia.app.model.DataScore;
import me.evtatia.app.model.GuitarProInfor;
import me.evtatia.app.model.SongDetails;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.game.GameNoviceGuideActivity;
import me.evtatia.app.ui.activity.game.GuitarGameActivity;
import me.evtatia.app.utils.MessageObj;

/**
 * Details of a score (a song, or a course when the flag is set): GET v2/song/{mid}; its name and singer,
 * and a play button that starts the game for it when the reply says it can be played.
 */
public class DetailsActivity extends BaseFragmentActivity {

    /**
     * mid is the id onCreate later sends to requestSongDetails.
     */
    public static Intent createIntent(Context context, String mid, boolean isCourse) {
        return new Intent(context, DetailsActivity.class).putExtra("mid", mid).putExtra("is_course", isCourse);
    }

    /** Starts a game screen for a score, as the game screens read it ("key_guitar_pro_infor"). */
    public static class GameLauncher implements Runnable {
        private final Activity activity;
        private final GuitarProInfor info;
        private final Class<?> gameClass;

        public GameLauncher(Activity activity, GuitarProInfor info, Class<?> gameClass) {
            this.activity = activity;
            this.info = info;
            this.gameClass = gameClass;
        }

        @Override
        public void run() {
            activity.startActivity(new Intent(activity, gameClass).putExtra("key_guitar_pro_infor", info));
        }
    }

    /**
     * Null until a usable reply arrives; the tap handler checks it.
     */
    SongDetails details;
    TextView nameView;
    TextView singerView;
    Button playButton;

    /**
     * Created during construction on the main thread, so replies are handled there and may touch
     * the views.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message other than 1 is ignored, as is a reply that arrives while the screen is
            // finishing.
            if (msg.what != 1 || isFinishing()) {
                return;
            }
            Base<DataScore<SongDetails>> response = SongDetails.parse(((MessageObj.Msg) msg.obj).result);
            // A null or partial reply leaves the lines blank and the button disabled.
            if (response != null && response.getData() != null && response.getData().getScore() != null) {
                details = response.getData().getScore();
                nameView.setText(details.getName());
                singerView.setText(details.getSinger());
                playButton.setEnabled(details.isCan_play());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameView = new TextView(this);
        singerView = new TextView(this);
        playButton = new Button(this);
        playButton.setText(R.string.social_play);
        // Stays disabled until a reply says the score can be played.
        playButton.setEnabled(false);
        root.addView(nameView);
        root.addView(singerView);
        root.addView(playButton);
        setContentView(root);
        playButton.setOnClickListener(v -> {
            // Guards against a tap before the reply arrives or on a score that cannot be played.
            if (details == null || !details.isCan_play()) {
                return;
            }
            GuitarProInfor info = details.getGameMeta();
            // The check returns true when it handles the launch itself; only on false does the
            // game start here.
            if (!GameNoviceGuideActivity.launchLatencyCheckIfNeeded(this, info)) {
                new GameLauncher(this, info, GuitarGameActivity.class).run();
            }
        });
        // The request is sent last, after the views exist, so the handler always has views to
        // fill.
        Api.getInstance().requestSongDetails(getIntent().getStringExtra("mid"), false,
                MessageObj.obtain(handler, 0, 0));
    }
}
