/*
 * Holds one tuning result, a frequency and its amplitude, fixed at construction; getFloat returns
 * the same value as getFre.
 */
package me.evtatia.app.audio;

/**
 * 音调数据
 */
public final class ToneData {
    private float fre; //音调
    private float freAmp; //频率幅度

    public ToneData() {

    }

    public ToneData(float fre, float freAmp) {
        this.fre = fre;
        this.freAmp = freAmp;
    }

    public float getFre() {
        return fre;
    }

    public float getFreAmp() {
        return freAmp;
    }

    public float getFloat() {
        return getFre();
    }
}
