/*
 * Holds a grace note's fret, dynamic, transition and duration as four bytes with plain accessors;
 * any value not set reads as 0.
 */
package me.evtatia.app.player.parse;

public class Grace {
    /**
     * This fret is separate from the fret of the Note whose NoteEffect holds this grace.
     */
    private byte fret;
    private byte dynamic;
    private byte transition;
    private byte duration;
    public byte getFret() {
        return fret;
    }
    public void setFret(byte fret) {
        this.fret = fret;
    }
    public byte getDynamic() {
        return dynamic;
    }
    public void setDynamic(byte dynamic) {
        this.dynamic = dynamic;
    }
    public byte getTransition() {
        return transition;
    }
    public void setTransition(byte transition) {
        this.transition = transition;
    }
    public byte getDuration() {
        return duration;
    }
    public void setDuration(byte duration) {
        this.duration = duration;
    }
}
