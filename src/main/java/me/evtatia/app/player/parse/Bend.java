/*
 * Plain holder the parser fills through setters: a one-byte kind code and the list of BendPoint
 * steps. The list is stored and returned as given, not copied.
 */
package me.evtatia.app.player.parse;

import java.util.List;

/**
 * A string bend or a tremolo-bar movement: its kind and the points it passes through.
 */
public class Bend {

    private byte type;

    private List<BendPoint> points;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public List<BendPoint> getPoints() {
        return points;
    }

    public void setPoints(List<BendPoint> points) {
        this.points = points;
    }
}
