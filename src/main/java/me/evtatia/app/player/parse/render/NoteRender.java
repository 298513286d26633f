/*
 * Carries a note's values into drawing: the same bytes and flags that NoteInfor has, plus three
 * PointF positions and int status codes for slide, x and hammer-on drawing; the points are null
 * until set.
 */
package me.evtatia.app.player.parse.render;

import android.graphics.PointF;

public final class NoteRender {
    public byte fret;
    public byte dynamic;
    public byte index;
    public byte[] fingerArr;
    public boolean isDead;
    public boolean isTied;
    public boolean isPalmMute;
    public boolean isHammerOnOrPullOff;
    public byte slide;
    public boolean isLeftHandTapping;
    public PointF leftPoint;
    public PointF midPoint;
    public PointF rightPoint;
    public int slideStatus;
    public int xStatus;
    public int hammerOnOrPullOffStatus;
}
