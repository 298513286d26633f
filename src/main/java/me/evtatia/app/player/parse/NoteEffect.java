/*
 * Collects per-note playing effects: a set of boolean technique flags, optional bend, grace and
 * trill objects, and byte codes for slide and harmonic. It holds no logic; each accessor reads or
 * writes one field, and a new instance has every flag false, every object null and both codes 0.
 */
package me.evtatia.app.player.parse;

public class NoteEffect {
    // left hand finger
    private boolean isLetRing;
    /**
     * Each boolean is independent and setting one never clears another, so pairs such as accented
     * and heavy accented can both be true.
     */
    private boolean isHammerOnOrPullOff;
    private boolean isLeftHandVibrato;
    private boolean isPalmMute;
    private boolean isStaccato;

    // right hand finger
    private boolean isGhost;
    private boolean isDead;

    // plucking
    private boolean isAccented;
    private boolean isHeavyAccented;

    /**
     * These three flags sit outside the hand groupings above but are stored the same way.
     */
    private boolean isWideVibrato;
    private boolean isLeftHandTapping;
    private boolean isTremoloPicking;

    /**
     * bend, grace and trill stay null unless set, so callers must test for null before using them.
     */
    private Bend bend;
    private Grace grace;
    private Trill trill;

    // notes="[-2]普通推弦，[-1]长推，[0]无, [1]长滑下，[2]长滑上，[3]快滑下，[4]快滑上"
    private byte slide;

    // notes="[0]不是泛音，[1]自然泛音，[2]人工泛音"
    private byte harmonic;

    public boolean isLetRing() {
        return isLetRing;
    }

    public void setLetRing(boolean isLetRing) {
        this.isLetRing = isLetRing;
    }

    public boolean isHammerOnOrPullOff() {
        return isHammerOnOrPullOff;
    }

    public void setHammerOnOrPullOff(boolean isHammerOnOrPullOff) {
        this.isHammerOnOrPullOff = isHammerOnOrPullOff;
    }

    public boolean isLeftHandVibrato() {
        return isLeftHandVibrato;
    }

    public void setLeftHandVibrato(boolean isLeftHandVibrato) {
        this.isLeftHandVibrato = isLeftHandVibrato;
    }

    public boolean isPalmMute() {
        return isPalmMute;
    }

    public void setPalmMute(boolean isPalmMute) {
        this.isPalmMute = isPalmMute;
    }

    public boolean isStaccato() {
        return isStaccato;
    }

    public void setStaccato(boolean isStaccato) {
        this.isStaccato = isStaccato;
    }

    public boolean isGhost() {
        return isGhost;
    }

    public void setGhost(boolean isGhost) {
        this.isGhost = isGhost;
    }

    public boolean isDead() {
        return isDead;
    }

    public void setDead(boolean isDead) {
        this.isDead = isDead;
    }

    public boolean isAccented() {
        return isAccented;
    }

    public void setAccented(boolean isAccented) {
        this.isAccented = isAccented;
    }

    public boolean isHeavyAccented() {
        return isHeavyAccented;
    }

    public void setHeavyAccented(boolean isHeavyAccented) {
        this.isHeavyAccented = isHeavyAccented;
    }

    public boolean isWideVibrato() {
        return isWideVibrato;
    }

    public void setWideVibrato(boolean isWideVibrato) {
        this.isWideVibrato = isWideVibrato;
    }

    public boolean isLeftHandTapping() {
        return isLeftHandTapping;
    }

    public void setLeftHandTapping(boolean isLeftHandTapping) {
        this.isLeftHandTapping = isLeftHandTapping;
    }

    public Bend getBend() {
        return bend;
    }

    public void setBend(Bend bend) {
        this.bend = bend;
    }

    public Grace getGrace() {
        return grace;
    }

    public void setGrace(Grace grace) {
        this.grace = grace;
    }

    public Trill getTrill() {
        return trill;
    }

    public void setTrill(Trill trill) {
        this.trill = trill;
    }

    public boolean isTremoloPicking() {
        return isTremoloPicking;
    }

    public void setTremoloPicking(boolean isTremoloPicking) {
        this.isTremoloPicking = isTremoloPicking;
    }

    /**
     * A fresh instance returns the default 0, which the code list on the field reads as no slide.
     */
    public byte getSlide() {
        return slide;
    }

    /**
     * Accepts any byte; values outside the listed codes are kept as given.
     */
    public void setSlide(byte slide) {
        this.slide = slide;
    }

    /**
     * The default 0 matches the not-a-harmonic entry of the field's code list, so a new instance
     * describes a plain note.
     */
    public byte getHarmonic() {
        return harmonic;
    }

    public void setHarmonic(byte harmonic) {
        this.harmonic = harmonic;
    }
}
