/*
 * Two ints and an int array of statuses, with no behaviour; the array starts null.
 */
package me.evtatia.app.player.parse.duration;

public class DrawInfor {
    public int direct;
    public int dottedNum;
    public int[] statusArr;
}
