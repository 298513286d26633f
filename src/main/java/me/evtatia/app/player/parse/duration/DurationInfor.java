/*
 * A fraction as two ints; nothing here reduces it or rejects a zero denominator.
 */
package me.evtatia.app.player.parse.duration;

public class DurationInfor {
    public int denominator;
    public int numerator;
}
