/*
 * Holds one ranking entry as Gson reads it; it is read-only and Serializable.
 */
package me.evtatia.app.model;

import java.io.Serializable;

/**
 * A player on a challenge ranking. score counts votes, likes or points by the ranking's sort;
 * cache_score and rank are the cursor of the next page.
 */
public class RankUser implements Serializable {

    private long uid;
    private String nickname;
    private String avatar;
    private int level;
    /**
     * plevel is text, kept apart from the numeric level.
     */
    private String plevel;
    /**
     * rank and cache_score are kept exactly as read, with cache_score as text, so they can be sent
     * back unchanged for the next page.
     */
    private long rank;
    private int score;
    private String cache_score;
    private String media_id;
    private String name;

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

    public String getPlevel() {
        return plevel;
    }

    public long getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }

    public String getCache_score() {
        return cache_score;
    }

    public String getMedia_id() {
        return media_id;
    }

    public String getName() {
        return name;
    }
}
