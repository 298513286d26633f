/*
 * Holds one titled section of a song, read-only and Serializable so it can be passed in an Intent
 * extra.
 */
package me.evtatia.app.model;

import java.io.Serializable;

/**
 * A part of a song: its title and the measure range it covers (start to end).
 */
public class Part implements Serializable {

    private String title;
    /**
     * start and end are whole measure numbers; either one reads as 0 when absent.
     */
    private int start;
    private int end;

    public String getTitle() {
        return title;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
