/*
 * Carries beat-wide playing effects: boolean technique flags, a tremolo-bar curve, and byte values
 * for strokes and arpeggios. It has no logic, so a new instance reports every flag false, every
 * byte 0 and no tremolo bar.
 */
package me.evtatia.app.player.parse;

public class BeatEffect {
    private boolean isTapping;
    private boolean isPopping;
    private boolean isSlapping;
    // rasguedo撕裂
    private boolean isRasguedo;
    /**
     * Uses the same Bend type that NoteEffect uses for per-note bends; it stays null until set, so
     * readers must check it before use.
     */
    private Bend tremoloBar;
    /**
     * Stroke and arpeggio values are plain bytes with no range check; each reads 0 until a setter
     * stores something else.
     */
    private byte upStroke;
    private byte downStroke;
    private byte pickStroke;
    private byte upArpeggio;
    private byte downArpeggio;

    public boolean isTapping() {
        return isTapping;
    }

    public void setTapping(boolean isTapping) {
        this.isTapping = isTapping;
    }

    public boolean isPopping() {
        return isPopping;
    }

    public void setPopping(boolean isPopping) {
        this.isPopping = isPopping;
    }

    public boolean isSlapping() {
        return isSlapping;
    }

    public void setSlapping(boolean isSlapping) {
        this.isSlapping = isSlapping;
    }

    public boolean isRasguedo() {
        return isRasguedo;
    }

    public void setRasguedo(boolean isRasguedo) {
        this.isRasguedo = isRasguedo;
    }

    public Bend getTremoloBar() {
        return tremoloBar;
    }

    public void setTremoloBar(Bend tremoloBar) {
        this.tremoloBar = tremoloBar;
    }

    public byte getUpStroke() {
        return upStroke;
    }

    public void setUpStroke(byte upStroke) {
        this.upStroke = upStroke;
    }

    public byte getDownStroke() {
        return downStroke;
    }

    public void setDownStroke(byte downStroke) {
        this.downStroke = downStroke;
    }

    public byte getPickStroke() {
        return pickStroke;
    }

    public void setPickStroke(byte pickStroke) {
        this.pickStroke = pickStroke;
    }

    public byte getUpArpeggio() {
        return upArpeggio;
    }

    public void setUpArpeggio(byte upArpeggio) {
        this.upArpeggio = upArpeggio;
    }

    public byte getDownArpeggio() {
        return downArpeggio;
    }

    public void setDownArpeggio(byte downArpeggio) {
        this.downArpeggio = downArpeggio;
    }
}
