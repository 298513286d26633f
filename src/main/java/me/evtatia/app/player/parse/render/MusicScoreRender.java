/*
 * Root of the render tree, holding an array of TrackRender, shared RenderInfor sizes, and
 * score-wide width and time totals that other code fills and reads.
 */
package me.evtatia.app.player.parse.render;

public final class MusicScoreRender {
    public float alterSplitScaleY;
    public float borderSplitScaleY;
    public int[] indexArr;
    public int lyricsTrackIndex;
    public int[] measureWidthArr;
    public int[] measureWidthOffsetArr;
    public RenderInfor renderInfor;
    public float[] strYArr;
    public float totalTime;

    public float totalWidth;
    public TrackRender[] trackRenderArr;
    public float[] yArr;
}
