/*
 * Read-only holder for an album's teacher: a numeric uid, an avatar and a nickname, all filled
 * from the reply.
 */
package me.evtatia.app.model;

/**
 * The teacher shown on an album.
 */
public class Teacher {

    private long uid;
    private String avatar;
    private String nickname;

    public long getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }
}
