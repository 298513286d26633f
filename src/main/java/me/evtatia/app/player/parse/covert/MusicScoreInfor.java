/*
 * Top of the parsed tree: lists of TrackInfor and FlowInfor, one LyricsInfor and text fields, all
 * public with no checks.
 */
package me.evtatia.app.player.parse.covert;

import java.util.List;

public class MusicScoreInfor {
    public String album;
    public String author;
    
    public String copyright;
    public List<FlowInfor> flowInforArr;
    public byte key;
    public LyricsInfor lyricsInfor;
    /**
     * Nothing here keeps this int within the size of trackInforArr.
     */
    public int lyricsTrackIndex;
    public String subtitle;
    public String tablatureAuthor;
    public String tablatureInfor;
    public int tempo;
    public String title;
    public List<TrackInfor> trackInforArr;
    public String version;
}
