/*
 * Four byte fields with no behaviour; each defaults to 0 and is limited to -128 to 127.
 */
package me.evtatia.app.player.parse.covert;

public class GraceInfor {
    public byte duration;
    public byte dynamic;
    public byte fret;
    public byte transition;
}
