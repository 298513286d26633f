/*
 * Holds a user's uid, nickname and avatar as parsed; there are no accessors.
 */
package me.evtatia.app.model;

/**
 * A recommended user sent with a works list (OpusWrapper).
 */
public class OpusMaster {

    private long uid;
    private String nickname;
    private String avatar;

}
