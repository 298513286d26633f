/*
 * Holds one judge's uid, nickname, avatar and level as parsed. It is Serializable, so it can be
 * passed in an Intent extra.
 */
package me.evtatia.app.model;

import java.io.Serializable;

/**
 * A judge of a challenge.
 */
public class RankJudge implements Serializable {

    private long uid;
    private String nickname;
    private String avatar;
    private int level;

    public long getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getLevel() {
        return level;
    }
}
