/*
 * Holds one buffer of recorded samples with its timestamp as a plain bean, so a list of them can
 * be written with Java serialization.
 */
package org.cocos2dx.cpp;

import java.io.Serializable;

/**
 * One package of recorded samples (floats in [-1, 1]) and the time in ms it was taken; kept by
 * AudioDataHelper, which also writes its list to a file, hence Serializable.
 */
public class AudioData implements Serializable {

    private long time;

    private float[] data;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float[] getData() {
        return data;
    }

    /**
     * The array is stored and returned as is, without copying.
     */
    public void setData(float[] data) {
        this.data = data;
    }
}
