package me.evtatia.app.ui.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calmetro.evtatia.R;

import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.ServerUnderTest;
import me.evtatia.app.model.GuitarProInfor;
import me.evtatia.app.player.decorate.multipleRows.ProSixlineView;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.util.AppSettings;
import stubs.natives.ShadowEvtaTia;

/** The six-line screen downloads a served score file, draws it and plays through it, muting the tracks chosen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GuitarSixLineActivityTest {

    @Rule
    public final ServerUnderTest server = new ServerUnderTest();

    @Test
    public void playsThroughAServedScore() throws Exception {
        GuitarSixLineActivity activity = openWith("score_s1.json");
        ProSixlineView score = (ProSixlineView) activity.findViewById(R.id.pro_sixline);
        activity.findViewById(R.id.bottom_play_btn).performClick();
        // The play click only starts playback, so the test runs for a while before reading the
        // view's playing time; a time above zero shows the clock moved.
        AccountTestSupport.runFor(6000);
        assertTrue("playing at " + score.getPlayingTime(), score.getPlayingTime() > 0);
    }

    @Test
    public void mutesTheSecondTrackOfASong() throws Exception {
        GuitarSixLineActivity activity = openWith("score_s4.json");
        activity.findViewById(R.id.tracks_btn).performClick();
        // The track list lives in a popup window rather than the activity, so it is reached
        // through the application shadow's latest popup.
        ListView tracks = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tracks_container);
        // The rows fill in asynchronously; the served score has two tracks, and clicking before
        // both rows exist would hit a missing child.
        AccountTestSupport.await(() -> tracks.getChildCount() == 2);
        tracks.getChildAt(1).findViewById(R.id.track_sound).performClick();
        activity.findViewById(R.id.bottom_play_btn).performClick();
        AccountTestSupport.runFor(1000);
        // Track indices are zero-based, so the second row's sound toggle leaves exactly track 1
        // muted.
        assertEquals(Set.of(1), ShadowEvtaTia.mutedTracks());
    }

    /** Opens the screen on a served score file and waits until it is drawn. */
    private GuitarSixLineActivity openWith(String file) throws Exception {
        // The first-use guide has been seen.
        AppSettings.markCompleted(GuitarSixLineActivity.class.getName());
        GuitarProInfor song = new GuitarProInfor();
        song.setName("Song");
        // The intent extra key below must match the one the activity reads; MicLatencyActivityTest
        // reads the same key from the intent it is started with.
        song.setIndex(-1);
        song.setProUrl(server.base() + "/files/" + file);
        GuitarSixLineActivity activity = Robolectric.buildActivity(GuitarSixLineActivity.class,
                new Intent().putExtra("key_guitar_pro_infor", song)).setup().get();
        ProSixlineView score = (ProSixlineView) activity.findViewById(R.id.pro_sixline);
        // A beat count above zero means the file has been fetched and parsed, so callers can press
        // buttons without racing the download.
        AccountTestSupport.await(() -> score.getBeatCounts() > 0);
        return activity;
    }
}
