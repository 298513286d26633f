/*
 * Drives the six-line score view under Robolectric with score files from the test resources. Each
 * score is copied to a temporary file because EvtaTia.parse reads from a path, then loaded into a
 * view placed in a bare activity. The tests start playback, let AccountTestSupport.runFor move it
 * on, and read the clock, the selected measure and the row layout back from the view. A repeat
 * range, a second doInit during play and a narrower width are each set before the step that must
 * observe them.
 */
package me.evtatia.app.player.decorate.multipleRows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.player.EvtaTia;
import me.evtatia.app.player.decorate.BeatShape;
import me.evtatia.app.player.decorate.MeasureGroupShape;
import me.evtatia.app.player.decorate.MeasureShape;
import me.evtatia.app.player.parse.Song;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** The six-line player plays a score file the server serves: its clock advances, and loops. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProSixlineViewTest {

    @Before
    public void startApp() {
        AppUnderTest.start();
    }

    private Song songOf(String scoreFile) throws Exception {
        File file = File.createTempFile("score", ".json");
        // getResourceAsStream gives null for a missing name, and Files.copy then throws before any
        // parsing happens.
        try (InputStream in = getClass().getResourceAsStream("/evtatia-server/files/" + scoreFile)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return EvtaTia.parse(1, file.getPath());
    }

    private ProSixlineView playerOf(String scoreFile) throws Exception {
        Song song = songOf(scoreFile);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProSixlineView view = new ProSixlineView(activity);
        activity.setContentView(view);
        // These settings are in place before doInit lays the song out with them; changing one
        // later needs another doInit, as the row test does.
        view.setMmWidth(1280);
        view.setMmHeight(720);
        view.setOrientation(false);
        view.setSpeed(1);
        view.doInit(song, 0, -1);
        return view;
    }

    @Test
    public void playingAdvancesTheClockAndLoopsTheRange() throws Exception {
        ProSixlineView view = playerOf("score_s1.json");
        assertTrue(view.getBeatCounts() > 4);
        assertTrue(view.getTotalTime() > 0);

        view.doPlayKeepGoing();
        AccountTestSupport.runFor(1200);
        assertTrue(view.isPlaying());
        double first = view.getPlayingTime();
        assertTrue("clock at " + first, first > 0);

        // Stopping first means the repeat range applies from the next start; (0, 0) covers only
        // the measure at index 0, which the loop checks on every sample.
        view.doStop();
        view.openRepeatMode(0, 0);
        view.doPlayKeepGoing();
        // Repeating measure 1 only: the clock stays inside it and goes back to its start.
        double last = view.getPlayingTime();
        int wraps = 0;
        for (int i = 0; i < 40; i++) {
            AccountTestSupport.runFor(100);
            assertEquals(0, view.getCurrentSelectedMeaureIndex());
            // The clock only goes down when playback jumps back to the start of the range, so each
            // drop counts as one wrap; 40 samples of 100 each give it room to wrap at least once.
            if (view.getPlayingTime() < last) {
                wraps++;
            }
            last = view.getPlayingTime();
        }
        assertTrue(view.isPlaying());
        assertTrue(wraps > 0);
        view.doStop();
    }

    @Test
    public void loadingASongWhilePlayingLeavesTheCursorAtItsStart() throws Exception {
        ProSixlineView view = playerOf("score_s1.json");
        view.doPlayKeepGoing();
        AccountTestSupport.runFor(300);

        // Replacing the song during play must stop playback and put the clock at 0; the 1600 wait
        // shows that nothing restarts it afterwards.
        view.doInit(songOf("score_s2.json"), 0, -1);
        AccountTestSupport.runFor(1600);
        assertFalse(view.isPlaying());
        assertEquals(0, view.getPlayingTime(), 0);
    }

    @Test
    public void everyRowNumbersItsBeatsInOrderAndPlacesThemInsideTheRow() throws Exception {
        ProSixlineView view = playerOf("score_s4.json");
        // The narrower width only takes effect through the second doInit, which lays the same
        // score out again across more than one row.
        view.setMmWidth(640);
        view.doInit(songOf("score_s4.json"), 0, -1);
        assertTrue(view.measureGroupShapeArr.length > 1);
        for (MeasureGroupShape row : view.measureGroupShapeArr) {
            int beatIndexInRow = 0;
            for (MeasureShape measure : row.getMeasureShapeArr()) {
                for (BeatShape beat : measure.getBeatShapes()) {
                    // Indices restart at 0 in every row and run on across its measures, so a row
                    // with a 4-beat and a 3-beat measure numbers its beats 0 to 6 and reports a
                    // count of 7.
                    assertEquals(beatIndexInRow++, beat.getBeatIndexInGroup());
                    assertTrue(beat.getPositionStartXInMeasureGroup() >= 0);
                    assertTrue(beat.getPositionStartXInMeasureGroup() < beat.getPositionEndXInMeasureGroup());
                }
            }
            assertEquals(row.getBeatCountInGroup(), beatIndexInRow);
        }
    }
}
