/*
 * Public byte arrays, counters and a flag with no logic; arrays start null, and a byte counter
 * holds only -128 to 127, so 128 stored by cast reads back as -128.
 */
package me.evtatia.app.player.parse.covert;

public class FlowInfor {
    public byte[] alternateNumArr;
    public byte[] curJumpEndArr;
    public byte[] curJumpStartArr;
    public byte curRepeatNum;
    public byte endRepeatNum;
    public int index;
    public boolean isBeginRepeat;
    public byte[] jumpEndArr;
    public byte[] jumpEndArrStatus;
    public byte[] jumpStartArr;
}
