/*
 * Final class of public fields describing one beat for drawing and timing: offsets and widths as
 * ints, times and x positions as floats, a PointF, and NoteRender entries. There is no logic, so
 * keeping leftX, midX and rightX in order, or arrays such as fretArr and pitchArr matched in
 * length, is left to the code that fills it.
 */
package me.evtatia.app.player.parse.render;

import android.graphics.PointF;

public final class BeatRender {
    public byte baseFret;
    public int beatInMeasureIndex;
    public int beatOffsetMeasureWidth;
    public float beatOffsetTime;
    public int beatOffsetWidth;
    public int beatRenderIndex;
    public float beatTime;
    public int beatWidth;
    public int blockStatus;
    public String chordName;
    public int chordStatus;
    public int chordWidth;
    public int denominator;
    public byte downArpeggio;
    public byte downStroke;
    public int[] dynamicArr;
    public byte[] fingerArr;
    public byte[] fretArr;
    public boolean isEmpty;
    public float leftX;
    public String lyrics;
    public float marginScaleX;
    public String markName;
    public int measureInforIndex;

    public int measureRenderIndex;

    public float midScaleX;

    public float midX;

    public NoteRender[] noteRenderArr;
    public int numerator;
    public int[] pitchArr;
    /**
     * Null until assigned; if a PointF is shared, changing it elsewhere moves this beat too.
     */
    public PointF point;
    public String rawName;

    public float rightX;

    public int[] soundArr;

    public int status;

    public byte upArpeggio;

    public byte upStroke;

    public int zIndex;
}
