/*
 * Holds one measure's beats together with its tempo, instrument, volume and pan. The no-argument
 * constructor leaves beats null and every number 0; the six-argument one fills all five fields at
 * once.
 */
package me.evtatia.app.player.parse;

import java.util.List;

public class Measure {
    private List<?> beats; // 在单音轨检测时，过程是Beat，结果变为Note
    private int tempo;
    private byte instrument;
    private byte volume;
    private byte pan;

    public Measure() {
    }

    /**
     * The list passed in is stored by reference, not copied, so the caller and this measure share
     * it.
     */
    public Measure(short measureNum, List<?> beats, int tempo, byte instrument,
            byte volume, byte pan) {
        this.beats = beats;
        this.tempo = tempo;
        this.instrument = instrument;
        this.volume = volume;
        this.pan = pan;
    }

    public List<?> getBeats() {
        return beats;
    }

    public void setBeats(List<?> beats) {
        this.beats = beats;
    }

    public int getTempo() {
        return tempo;
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    public byte getInstrument() {
        return instrument;
    }

    public void setInstrument(byte instrument) {
        this.instrument = instrument;
    }

    public byte getVolume() {
        return volume;
    }

    public void setVolume(byte volume) {
        this.volume = volume;
    }

    public byte getPan() {
        return pan;
    }

    public void setPan(byte pan) {
        this.pan = pan;
    }
}
