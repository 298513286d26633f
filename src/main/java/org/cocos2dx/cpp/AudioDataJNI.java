/*
 * Result of getAudioDataJNI: five consecutive sample packages, oldest first, plus the oldest one's
 * time.
 */
package org.cocos2dx.cpp;

public class AudioDataJNI {

    public long time;

    public float[] before2;

    public float[] before1;

    public float[] now;

    public float[] delay1;

    public float[] delay2;

}
