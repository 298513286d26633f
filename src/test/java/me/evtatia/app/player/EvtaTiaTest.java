/*
 * Writes a two-measure, one-track score as JSON into a temporary file, parses it with
 * EvtaTia.parse, and checks the three views the resulting Song exposes: the score title, the tree
 * of tracks, measures, beats and notes read from the file, and the render arrays holding each
 * beat's duration and start offset.
 */
package me.evtatia.app.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import me.evtatia.app.player.parse.Song;
import me.evtatia.app.player.parse.covert.BeatInfor;
import me.evtatia.app.player.parse.render.TrackRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EvtaTiaTest {

    @Test
    public void scoreFileParsesIntoMeasuresAndBeatTimes() throws Exception {
        File file = File.createTempFile("score", ".json");
        // The song tempo is 120 and the second measure sets its own tempo of 60; duration 4 is a
        // quarter, 2 a half and 8 an eighth, as the expected times below bear out.
        Files.write(file.toPath(), ("{\"title\":\"Etude\",\"tempo\":120,\"trackInforArr\":[{\"name\":\"Guitar\",\"capo\":2,"
                + "\"measureInforArr\":["
                + "{\"numerator\":4,\"denominator\":4,\"beatInforArr\":[{\"duration\":4,\"noteInforArr\":[{\"index\":4,\"fret\":0}]},"
                + "{\"duration\":4},{\"duration\":2}]},"
                + "{\"numerator\":4,\"denominator\":4,\"tempo\":60,\"beatInforArr\":[{\"duration\":2,\"isDotted\":true},{\"duration\":8,\"nTuplet\":3}]}"
                + "]}]}").getBytes(StandardCharsets.UTF_8));

        Song song = EvtaTia.parse(1, file.getPath());

        assertEquals("Etude", song.getMusicScore().getTitle());
        assertEquals(2, song.getMusicScoreInfor().trackInforArr.get(0).measureInforArr.size());
        BeatInfor first = song.getMusicScoreInfor().trackInforArr.get(0).measureInforArr.get(0).beatInforArr.get(0);
        assertEquals(0, first.noteInforArr.get(0).fret);
        TrackRender track = song.getMusicScoreRender().trackRenderArr[0];
        assertEquals(2, track.capo);
        // Render measures point back into measureInforArr by index, so the second render measure
        // holds 1.
        assertEquals(1, track.measureRenderArr[1].measureInforIndex);
        assertEquals(5, track.beatRenderArr.length);
        // Worked from the score: at 120 a quarter lasts 60/120 = 0.5 and a half 1.0; at 60 a
        // dotted half lasts 2 × 1.5 = 3.0 and a triplet eighth 0.5 × 2/3 = 1/3.
        assertArrayEquals(new double[] {0.5, 0.5, 1.0, 3.0, 1.0 / 3}, track.beatTimeArr, 1e-9);
        // Each offset is the sum of the beat times before it: 0, 0.5, 1.0, 2.0, then 2.0 + 3.0 =
        // 5.0.
        assertArrayEquals(new double[] {0, 0.5, 1.0, 2.0, 5.0}, track.beatTimeOffsetArr, 1e-9);
    }
}
