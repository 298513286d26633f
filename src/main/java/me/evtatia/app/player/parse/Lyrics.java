/*
 * Holds lyrics for one track: the track index, a paragraph count, and two arrays of form indexes
 * and strings. Nothing checks the values, so paragraphNum and the array lengths can disagree.
 */
package me.evtatia.app.player.parse;

public class Lyrics {
    private int trackIndex;
    private int paragraphNum;
    private int[] formIndexArr;
    private String[] strArr;

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public int getParagraphNum() {
        return paragraphNum;
    }

    public void setParagraphNum(int paragraphNum) {
        this.paragraphNum = paragraphNum;
    }

    public int[] getFormIndexArr() {
        return formIndexArr;
    }

    /**
     * Stores the caller's array itself, so any later change to it shows through getFormIndexArr.
     */
    public void setFormIndexArr(int[] formIndexArr) {
        this.formIndexArr = formIndexArr;
    }

    public String[] getStrArr() {
        return strArr;
    }

    public void setStrArr(String[] strArr) {
        this.strArr = strArr;
    }
}
