/*
 * Holds a trill's fret and period as bytes; the empty constructor leaves both at 0, and the
 * two-argument one sets both at once.
 */
package me.evtatia.app.player.parse;

public class Trill {
    private byte fret;
    private byte period;

    public Trill() {

    }

    public Trill(byte fret, byte period) {
        this.fret = fret;
        this.period = period;
    }

    public byte getFret() {
        return fret;
    }

    public void setFret(byte fret) {
        this.fret = fret;
    }

    public byte getPeriod() {
        return period;
    }

    public void setPeriod(byte period) {
        this.period = period;
    }
}
