/*
 * Holds the settings that sit beside a Measure: time signature, tonality, repeat and
 * alternate-ending data, jump data, a triplet value and an optional marker. Each field is set and
 * read through a plain accessor; the class computes nothing and keeps no link between its values.
 */
package me.evtatia.app.player.parse;

/**
 * 和{@link Measure}是一对的
 * 
 * <p>
 * isBeginRepeat：重复的头标志为1，即从这开始重复
 * endRepeatNum：重复次数<字节>值为n，则包含本小节共n遍
 * </p>
 * <p>
 * jumpStartArr：从此位置跳转到jumpEndArr指定的位置
 * jumpEndArr：跳向jumpStartArr指定的位置
 * jumpValueFlag：查看jumpType的有效性，和跳跃次数
 * jumpType：MDII或CIII
 * </p>
 */
public class MeasureHeader {
    /**
     * Numerator and denominator are raw bytes and nothing here rejects 0, so any code that divides
     * by the denominator must guard against it.
     */
    private byte numerator;
    private byte denominator;
    private byte tonality;
    private boolean isBeginRepeat;
    private byte endRepeatNum;
    /**
     * alternateNumFlag and alternateNumArr are independent fields; the array is null until set,
     * even when the flag is non-zero.
     */
    private byte alternateNumFlag;
    private byte[] alternateNumArr;

    private byte jumpType;
    private byte jumpValueFlag;
    /**
     * Both jump arrays are stored by reference and start null; nothing here keeps their lengths
     * equal.
     */
    private byte[] jumpStartArr;
    private byte[] jumpEndArr;

    /**
     * triplet is one byte for the whole measure, distinct from the per-beat nTuplet in Beat.
     */
    private byte triplet;
    /**
     * Null when no marker has been set for this measure.
     */
    private Marker marker;

    public byte getNumerator() {
        return numerator;
    }

    public void setNumerator(byte numerator) {
        this.numerator = numerator;
    }

    public byte getDenominator() {
        return denominator;
    }

    public void setDenominator(byte denominator) {
        this.denominator = denominator;
    }

    public byte getTonality() {
        return tonality;
    }

    public void setTonality(byte tonality) {
        this.tonality = tonality;
    }

    public boolean isBeginRepeat() {
        return isBeginRepeat;
    }

    public void setBeginRepeat(boolean isBeginRepeat) {
        this.isBeginRepeat = isBeginRepeat;
    }

    public byte getEndRepeatNum() {
        return endRepeatNum;
    }

    public void setEndRepeatNum(byte endRepeatNum) {
        this.endRepeatNum = endRepeatNum;
    }

    public byte getAlternateNumFlag() {
        return alternateNumFlag;
    }

    public void setAlternateNumFlag(byte alternateNumFlag) {
        this.alternateNumFlag = alternateNumFlag;
    }

    public byte getJumpType() {
        return jumpType;
    }

    public void setJumpType(byte jumpType) {
        this.jumpType = jumpType;
    }

    public byte getJumpValueFlag() {
        return jumpValueFlag;
    }

    public void setJumpValueFlag(byte jumpValueFlag) {
        this.jumpValueFlag = jumpValueFlag;
    }

    public byte getTriplet() {
        return triplet;
    }

    public void setTriplet(byte triplet) {
        this.triplet = triplet;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public byte[] getAlternateNumArr() {
        return alternateNumArr;
    }

    public void setAlternateNumArr(byte[] alternateNumArr) {
        this.alternateNumArr = alternateNumArr;
    }

    public byte[] getJumpStartArr() {
        return jumpStartArr;
    }

    public void setJumpStartArr(byte[] jumpStartArr) {
        this.jumpStartArr = jumpStartArr;
    }

    public byte[] getJumpEndArr() {
        return jumpEndArr;
    }

    public void setJumpEndArr(byte[] jumpEndArr) {
        this.jumpEndArr = jumpEndArr;
    }

}
