/*
 * Holds a score's melody number, read through getMelody; Serializable, so it fits Intent extras.
 */
package me.evtatia.app.model;

import java.io.Serializable;

/**
 * The song block of a score detail.
 */
public class SongMode implements Serializable {

    private int melody;

    public int getMelody() {
        return melody;
    }
}
