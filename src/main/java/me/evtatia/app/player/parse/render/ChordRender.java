/*
 * Chord drawing data linked to a beat by an int index that nothing here checks.
 */
package me.evtatia.app.player.parse.render;

public final class ChordRender {
    public byte baseFret;
    public int beatRenderIndex;
    public int chordOffsetWidth;
    public int chordRenderIndex;
    public int chordWidth;
    public byte[] fingerArr;
    public byte[] fretArr;
    public String markName;
}
