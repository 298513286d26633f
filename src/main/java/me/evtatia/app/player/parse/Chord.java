/*
 * Describes a chord for display: root, quality, bass, name, a base fret, and per-string fret,
 * finger and barre arrays. All values are set from outside; the class computes nothing and keeps
 * no link between counts and array lengths.
 */
package me.evtatia.app.player.parse;

public class Chord {
    private boolean isEmpty;
    private byte root;
    private byte major;
    private int bass;
    private String name;
    private byte baseFret;
    /**
     * barreNum is not tied to the lengths of barreFretArr, barreStartArr or barreEndArr, and those
     * arrays stay null until they are set.
     */
    private byte barreNum;
    private byte[] barreFretArr;
    private byte[] barreStartArr;
    private byte[] barreEndArr;
    /**
     * fretArr and fingerArr keep whatever length the caller supplied.
     */
    private byte[] fretArr;
    private byte[] fingerArr;

    public byte getRoot() {
        return root;
    }

    public void setRoot(byte root) {
        this.root = root;
    }

    public byte getMajor() {
        return major;
    }

    public void setMajor(byte major) {
        this.major = major;
    }

    public int getBass() {
        return bass;
    }

    public void setBass(int bass) {
        this.bass = bass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getBaseFret() {
        return baseFret;
    }

    public void setBaseFret(byte baseFret) {
        this.baseFret = baseFret;
    }

    public byte getBarreNum() {
        return barreNum;
    }

    public void setBarreNum(byte barreNum) {
        this.barreNum = barreNum;
    }

    public byte[] getBarreFretArr() {
        return barreFretArr;
    }

    /**
     * Keeps the caller's array reference, so later writes to that array change this chord too; the
     * matching getter hands back the same reference.
     */
    public void setBarreFretArr(byte[] barreFretArr) {
        this.barreFretArr = barreFretArr;
    }

    public byte[] getBarreStartArr() {
        return barreStartArr;
    }

    public void setBarreStartArr(byte[] barreStartArr) {
        this.barreStartArr = barreStartArr;
    }

    public byte[] getBarreEndArr() {
        return barreEndArr;
    }

    public void setBarreEndArr(byte[] barreEndArr) {
        this.barreEndArr = barreEndArr;
    }

    public byte[] getFretArr() {
        return fretArr;
    }

    public void setFretArr(byte[] fretArr) {
        this.fretArr = fretArr;
    }

    public byte[] getFingerArr() {
        return fingerArr;
    }

    public void setFingerArr(byte[] fingerArr) {
        this.fingerArr = fingerArr;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }
}
