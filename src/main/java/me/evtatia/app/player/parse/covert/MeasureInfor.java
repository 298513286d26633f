/*
 * Public fields for one measure that link its beats to a ParseInfor from the duration package;
 * nothing checks that the beats agree with numerator and denominator.
 */
package me.evtatia.app.player.parse.covert;

import java.util.List;

import me.evtatia.app.player.parse.duration.ParseInfor;

/**
 * beatInforArr holds the measure's beats in order.
 */
public class MeasureInfor {
    public List<BeatInfor> beatInforArr;
    public int denominator;
    public byte key;
    public int numerator;
    public ParseInfor parseInfor;
    public int tempo;
    public byte triplet;
}
