package me.evtatia.app.ui.activity.game;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calmetro.evtatia.R;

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

/** The six-line screen downloads a served score file, draws it and plays through it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GuitarSixLineActivityTest {

    @Rule
    public final ServerUnderTest server = new ServerUnderTest();

    @Test
    public void playsThroughAServedScore() throws Exception {
        // The first-use guide has been seen.
        AppSettings.markCompleted(GuitarSixLineActivity.class.getName());
        GuitarProInfor song = new GuitarProInfor();
        song.setName("Song");
        song.setIndex(-1);
        song.setProUrl(server.base() + "/files/score_s1.json");
        GuitarSixLineActivity activity = Robolectric.buildActivity(GuitarSixLineActivity.class,
                new Intent().putExtra("key_guitar_pro_infor", song)).setup().get();
        ProSixlineView score = (ProSixlineView) activity.findViewById(R.id.pro_sixline);
        AccountTestSupport.await(() -> score.getBeatCounts() > 0);

        activity.findViewById(R.id.bottom_play_btn).performClick();
        AccountTestSupport.runFor(6000);
        assertTrue("playing at " + score.getPlayingTime(), score.getPlayingTime() > 0);
    }
}
