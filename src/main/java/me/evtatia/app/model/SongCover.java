/*
 * Holds a melody number; being Serializable, it can go into Intent extras.
 */
package me.evtatia.app.model;

import java.io.Serializable;

/**
 * The song block of a song or course detail.
 */
public class SongCover implements Serializable {

    private int melody;

}
