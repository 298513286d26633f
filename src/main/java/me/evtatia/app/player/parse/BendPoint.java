/*
 * Stores one point of a bend curve as a time position, a vertical offset and a vibrato code, with
 * no validation of any of them.
 */
package me.evtatia.app.player.parse;

public class BendPoint {
    private int timePosition;
    private int vertical;
    
    // notes="默认不颤音为0，向小颤为1，向大颤为2"
    private byte vibrato;
    
    public int getTimePosition() {
        return timePosition;
    }
    public void setTimePosition(int timePosition) {
        this.timePosition = timePosition;
    }
    public int getVertical() {
        return vertical;
    }
    public void setVertical(int vertical) {
        this.vertical = vertical;
    }
    public byte getVibrato() {
        return vibrato;
    }
    public void setVibrato(byte vibrato) {
        this.vibrato = vibrato;
    }
}
