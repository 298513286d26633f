/*
 * Holds one beat's data as a mutable bean: duration and rhythm flags, the note list, an optional
 * chord, beat-level effects and text. Every field starts at its Java default (false, 0 or null)
 * until a setter runs, and no method checks or links the values, so chord, effect, text and notes
 * may each be null when read.
 */
package me.evtatia.app.player.parse;

import java.util.List;

/**
 * 和弦、韵律、装饰为one bundle。
 */
public class Beat {
    private boolean isEmpty;
    /**
     * Dotted and double-dotted are kept as two independent flags; the class accepts both being
     * true at once, so readers choose which one wins.
     */
    private boolean isDotted;
    private boolean isDoubleDotted;
    private int nTuplet;
    private byte duration;
    private byte noteNumFlag;
    /**
     * Typed as List<?> so any element type can be stored; getNotes returns the same list reference
     * that was set, not a copy.
     */
    private List<?> notes;
    private Chord chord;
    private BeatEffect effect;
    private String text;

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public boolean isDotted() {
        return isDotted;
    }

    public void setDotted(boolean isDotted) {
        this.isDotted = isDotted;
    }

    public boolean isDoubleDotted() {
        return isDoubleDotted;
    }

    public void setDoubleDotted(boolean isDoubleDotted) {
        this.isDoubleDotted = isDoubleDotted;
    }

    public int getnTuplet() {
        return nTuplet;
    }

    public void setnTuplet(int nTuplet) {
        this.nTuplet = nTuplet;
    }

    public byte getDuration() {
        return duration;
    }

    public void setDuration(byte duration) {
        this.duration = duration;
    }

    public Chord getChord() {
        return chord;
    }

    public void setChord(Chord chord) {
        this.chord = chord;
    }

    public BeatEffect getEffect() {
        return effect;
    }

    public void setEffect(BeatEffect effect) {
        this.effect = effect;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public byte getNoteNumFlag() {
        return noteNumFlag;
    }

    public void setNoteNumFlag(byte noteNumFlag) {
        this.noteNumFlag = noteNumFlag;
    }

    public List<?> getNotes() {
        return notes;
    }

    public void setNotes(List<?> notes) {
        this.notes = notes;
    }

}
