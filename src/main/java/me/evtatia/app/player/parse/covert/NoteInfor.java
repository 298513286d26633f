/*
 * Data for one note with byte values and boolean flags; the BendInfor and GraceInfor it can carry
 * stay null unless set.
 */
package me.evtatia.app.player.parse.covert;

public class NoteInfor {
    public BendInfor bend;
    public byte dynamic;
    public byte[] fingerArr;
    public byte fret;
    public GraceInfor grace;
    public byte harmonic;
    public byte index;
    public boolean isDead;
    public boolean isHammerOnOrPullOff;
    public boolean isLeftHandTapping;
    public boolean isPalmMute;
    public boolean isTied;
    public byte slide;
}
