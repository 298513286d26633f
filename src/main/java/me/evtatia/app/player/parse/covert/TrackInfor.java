/*
 * Per-track fields around the measure list; byte capo and volume hold -128 to 127, while stringNum
 * and the channel numbers are plain ints with no range check.
 */
package me.evtatia.app.player.parse.covert;

import java.util.List;

/**
 * measureInforArr holds the track's measures in order.
 */
public class TrackInfor {
    public byte capo;
    public int channel;
    public int channelE;
    public boolean hasChord;
    public int instrument;
    public List<MeasureInfor> measureInforArr;
    public String name;
    public int port;
    public int stringNum;
    public byte volume;
}
