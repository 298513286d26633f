/*
 * Chord data in five byte arrays, a byte base fret and a name; nothing here ties the arrays'
 * lengths together.
 */
package me.evtatia.app.player.parse.covert;

public class ChordInfor {
    public byte[] barreEndArr;
    public byte[] barreFretArr;
    public byte[] barreStartArr;
    public byte baseFret;
    public byte[] fingerArr;
    public byte[] fretArr;
    public String name;
}
