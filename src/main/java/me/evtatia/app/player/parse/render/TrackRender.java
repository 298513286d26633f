/*
 * Per-track drawing data: arrays of BeatRender, ChordRender, LyricsRender and MeasureRender, each
 * with width and offset arrays beside it, plus track settings such as capo and channel. Beat times
 * and widths are doubles, while chord, lyric and measure widths and totalWidth are ints, so a
 * double width cast into totalWidth loses its fraction; 120.75, for example, becomes 120.
 */
package me.evtatia.app.player.parse.render;

public final class TrackRender {
    public BeatRender[] beatRenderArr;
    public double[] beatTimeArr;
    public double[] beatTimeOffsetArr;
    public double[] beatWidthArr;
    public double[] beatWidthOffsetArr;
    public byte capo;
    public int channel;
    public int channelE;
    public ChordRender[] chordRenderArr;
    public int[] chordWidthArr;
    public int[] chordWidthOffsetArr;
    public int flag1;
    public int flag2;
    public boolean hasChord;
    public int instrument;
    public LyricsRender[] lyricsRenderArr;
    public int[] lyricsWidthArr;
    public int[] lyricsWidthOffsetArr;
    public int majorTempo;
    public MeasureRender[] measureRenderArr;
    public int[] measureWidthArr;
    public int[] measureWidthOffsetArr;
    public int minUnitDuration;
    public String name;
    public int port;
    public int stringNum;
    public int totalWidth;
    public byte volume;
}
