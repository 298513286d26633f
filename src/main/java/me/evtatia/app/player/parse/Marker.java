/*
 * Mutable holder for one measure's section title, set through setTitle and read back unchanged.
 */
package me.evtatia.app.player.parse;

/**
 * A named section mark at the head of a measure (such as "Intro" or "Chorus").
 */
public class Marker {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
