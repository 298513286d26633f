package me.evtatia.app.player.parse.duration;

import java.util.List;

/**
 * Wildcard lists and a nullable tupletInfor; nothing here checks the contents.
 */
public class ParseInfor {
    public List<?> drawInforArr;
    public List<?> durationInforArr;
    public int[] groupArr;
    public TupletInfor tupletInfor;
}
