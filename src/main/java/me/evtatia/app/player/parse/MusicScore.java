/*
 * Mutable heading the parser fills through setters; the tempo is a whole number of beats per
 * minute, so 120 means two beats per second.
 */
package me.evtatia.app.player.parse;

/**
 * The score's heading as the parser fills it: its title and its tempo in beats per minute.
 */
public class MusicScore {

    private String title;

    private int tempo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTempo() {
        return tempo;
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }
}
