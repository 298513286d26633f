/*
 * Bundles one piece's score model with two companions from the covert and render packages, a
 * MusicScoreInfor and a MusicScoreRender. It only stores the three references and never builds one
 * from another, so callers must set each before reading it.
 */
package me.evtatia.app.player.parse;

import me.evtatia.app.player.parse.covert.MusicScoreInfor;
import me.evtatia.app.player.parse.render.MusicScoreRender;

/**
 * 乐曲信息，每个乐器有独立的信息提取
 */
public class Song {
    private MusicScore musicScore;
    private MusicScoreInfor musicScoreInfor;
    private MusicScoreRender musicScoreRender;

    public MusicScore getMusicScore() {
        return musicScore;
    }

    public void setMusicScore(MusicScore musicScore) {
        this.musicScore = musicScore;
    }

    public MusicScoreInfor getMusicScoreInfor() {
        return musicScoreInfor;
    }

    public void setMusicScoreInfor(MusicScoreInfor musicScoreInfor) {
        this.musicScoreInfor = musicScoreInfor;
    }

    public MusicScoreRender getMusicScoreRender() {
        return musicScoreRender;
    }

    public void setMusicScoreRender(MusicScoreRender musicScoreRender) {
        this.musicScoreRender = musicScoreRender;
    }
}
