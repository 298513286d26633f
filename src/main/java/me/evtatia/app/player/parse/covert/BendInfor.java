/*
 * Holds an int array of points and a byte type, both unset until assigned.
 */
package me.evtatia.app.player.parse.covert;

public class BendInfor {
    public int[] pointArr;
    public byte type;
}
