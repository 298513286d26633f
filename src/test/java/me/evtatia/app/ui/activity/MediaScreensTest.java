package me.evtatia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.calmetro.evtatia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.model.GuitarProInfor;
import me.evtatia.app.ui.activity.game.GuitarGameActivity;
import me.evtatia.app.ui.activity.game.MicLatencyActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.util.PreferenceHelper;

/** Pictures and videos shown full screen, and a score's details with its game launcher. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MediaScreensTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void picturesFromAProfileAvatarAndFromAList() throws Exception {
        Application app = AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.createIntent(app, 1001, "Teacher Lin", null)).setup().get();
        // The profile loads asynchronously; a non-empty nickname marks it as loaded so the avatar
        // tap acts on the finished profile.
        AccountTestSupport.await(() -> ((TextView) profile.findViewById(R.id.tv_nickname)).getText().length() > 0);
        profile.findViewById(R.id.civ_avatar).performClick();
        FullScreenPictureActivity avatar = StartedScreens.open(FullScreenPictureActivity.class);
        // The avatar opens a pager with a single page.
        assertEquals(1, pager(avatar).getAdapter().getCount());

        String pic = server.get().base() + "/files/cover_green.png";
        FullScreenPictureActivity pictures = Robolectric.buildActivity(FullScreenPictureActivity.class,
                FullScreenPictureActivity.newImageListIntent(app, Arrays.asList(pic, pic, pic), 2)).setup().get();
        assertEquals(3, pager(pictures).getAdapter().getCount());
        assertEquals(2, pager(pictures).getCurrentItem());
    }

    @Test
    public void fullscreenVideoSwipesSetVolumeAndBrightness() throws Exception {
        Application app = AppUnderTest.start();
        FullscreenVideoActivity video = Robolectric.buildActivity(FullscreenVideoActivity.class,
                FullscreenVideoActivity.createIntent(app, server.get().base() + "/files/tone_a2.wav")).setup().get();
        View surface = video.findViewById(R.id.video_view);
        TextView cursor = video.findViewById(R.id.tv_cursor);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The display metrics give the size the activity lays out in, so the fractions below pick
        // the right and left halves; on an 800-high screen each drag goes from 600 up to 400.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;

        // up on the right half: the music volume is raised and read back (the host's audio
        // manager keeps the level as it was)
        swipe(surface, width * 3 / 4, height * 3 / 4, height / 2);
        // The label shows the stream volume after the change, so it is compared with the level
        // read back from the AudioManager rather than with a fixed number.
        assertEquals("音量调节: " + audio.getStreamVolume(AudioManager.STREAM_MUSIC), cursor.getText().toString());
        // up on the left half: brighter
        swipe(surface, width / 4, height * 3 / 4, height / 2);
        // A window brightness above zero shows the left-half drag changed it.
        assertTrue(video.getWindow().getAttributes().screenBrightness > 0);
        assertTrue(cursor.getText().toString().startsWith("亮度调节"));
    }

    @Test
    public void feedMenuTestVideoPlaysTheMedia() throws Exception {
        String media = server.get().base() + "/files/tone_a2.wav";
        TestActivity test = Robolectric.buildActivity(TestActivity.class,
                TestActivity.createIntent(AppUnderTest.start(), media)).setup().get();
        // The VideoView is the content frame's first child, and its shadow keeps the URI that was
        // passed to it.
        VideoView video = (VideoView) ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(media, shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }

    @Test
    public void detailsPlayGoesThroughTheLatencyCheckOnce() throws Exception {
        Application app = AppUnderTest.start();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                DetailsActivity.createIntent(app, "s1", false)).setup().get();
        // details turns non-null once the score has loaded; only then is the play button checked.
        AccountTestSupport.await(() -> details.details != null);
        assertTrue(details.playButton.isEnabled());
        details.playButton.performClick();
        // With no stored latency measure, play opens MicLatencyActivity and passes the score under
        // key_guitar_pro_infor.
        GuitarProInfor info = (GuitarProInfor) StartedScreens.next(MicLatencyActivity.class).getSerializableExtra("key_guitar_pro_infor");
        assertEquals("s1", info.getMid());

        // the latency check stores its measure; the next play starts the game
        PreferenceHelper.getInstance().putBoolean("is_audio_latency_exist", true);
        details.playButton.performClick();
        StartedScreens.next(GuitarGameActivity.class);
    }

    private static ViewPager pager(FullScreenPictureActivity activity) {
        // The ViewPager is the first child of the content frame.
        return (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A vertical drag on the view from one height to another at the given x. */
    private static void swipe(View view, int x, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t; a single MOVE carries the whole drag, then UP
        // ends the gesture at the same point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
