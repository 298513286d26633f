package me.evtatia.app.player.parse.duration;

import java.util.List;

/**
 * Typed lists and a nullable tupletInfor; nothing here checks the contents.
 */
public class ParseInfor {
    public List<DrawInfor> drawInforArr;
    public List<DurationInfor> durationInforArr;
    public int[] groupArr;
    public TupletInfor tupletInfor;
}
