/*
 * Lyric text as a String array plus int indices and counts, with no check that they agree.
 */
package me.evtatia.app.player.parse.covert;

public class LyricsInfor {
    public int[] formIndexArr;
    public int paragraphNum;
    public String[] strArr;
    public int trackIndex;
}
