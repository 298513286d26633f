/*
 * Plain holder for one beat with public fields and no logic; it nests a ChordInfor, a BendInfor in
 * tremoloBar and a List of NoteInfor, all null until a caller assigns them.
 */
package me.evtatia.app.player.parse.covert;

import java.util.List;

public class BeatInfor {
    public boolean _isDead;
    public boolean _isTie;
    public ChordInfor chordInfor;
    public String chordName;
    public int denominator;
    public byte downArpeggio;
    public byte downStroke;
    public byte duration;
    public boolean _isHPS;
    public boolean isAsc;
    public boolean isDesc;
    public boolean isDoubleDotted;
    public boolean isDotted;
    public boolean isEmpty;
    public boolean isPopping;
    public boolean isSlapping;
    public boolean isTapping;
    /**
     * A two-level array whose rows nothing here sizes, so rows may differ in length or be null.
     */
    public String[][] lyricsDataArr;
    public String markName;
    public List<NoteInfor> noteInforArr;
    public int numerator;
    public byte nTuplet;
    public byte numbered;
    public byte octave;
    public BendInfor tremoloBar;
    public byte upArpeggio;
    public byte upStroke;
}
