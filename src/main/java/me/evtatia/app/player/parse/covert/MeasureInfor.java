package me.evtatia.app.player.parse.covert;

import java.util.List;

import me.evtatia.app.player.parse.duration.ParseInfor;

/**
 * beatInforArr is an unchecked List<?>, so each element must be cast by the reader.
 */
public class MeasureInfor {
    public List<?> beatInforArr;
    public int denominator;
    public byte key;
    public int numerator;
    /**
     * Null until assigned.
     */
    public ParseInfor parseInfor;
    public int tempo;
    public byte triplet;
}
