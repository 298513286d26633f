/*
 * Holds one played note: an index, a tie flag, a dynamic, a fret, a finger array and an optional
 * NoteEffect. The effect stays null until it is set, so readers must check it before use.
 */
package me.evtatia.app.player.parse;

public class Note {
    /**
     * index is an int with no range check; like the byte fields, it defaults to 0.
     */
    private int index;
    private boolean isTied;
    private byte dynamic;
    private byte fret;
    private byte[] fingerArr;
    private NoteEffect effect;
    
    public boolean isTied() {
        return isTied;
    }
    public void setTied(boolean isTied) {
        this.isTied = isTied;
    }
    public byte getDynamic() {
        return dynamic;
    }
    public void setDynamic(byte dynamic) {
        this.dynamic = dynamic;
    }
    public byte getFret() {
        return fret;
    }
    public void setFret(byte fret) {
        this.fret = fret;
    }
    public byte[] getFingerArr() {
        return fingerArr;
    }
    public void setFingerArr(byte[] fingerArr) {
        this.fingerArr = fingerArr;
    }
    public NoteEffect getEffect() {
        return effect;
    }
    public void setEffect(NoteEffect effect) {
        this.effect = effect;
    }
    public int getIndex() {
        return index;
    }
    public void setIndex(int index) {
        this.index = index;
    }
}
