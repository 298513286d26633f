/*
 * Three int arrays whose lengths nothing here keeps equal.
 */
package me.evtatia.app.player.parse.duration;

public class TupletInfor {
    public int[] countArr;
    public int[] indexArr;
    public int[] tupletArr;
}
