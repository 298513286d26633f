/*
 * Holds a work's id, owner uid and name as Gson reads them; there are no accessors.
 */
package me.evtatia.app.model;

/**
 * A work in a works list (OpusWrapper).
 */
public class Opus {

    private String id;
    private long uid;
    private String name;

}
