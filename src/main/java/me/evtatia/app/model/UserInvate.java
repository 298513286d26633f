/*
 * Read-only row for the invitation page; getInvite_time returns seconds, so an API that works in
 * milliseconds needs it times 1000 (60 becomes 60000).
 */
package me.evtatia.app.model;

/**
 * A user on the invitation page (who invited me, whom I invited); invite_time in seconds.
 */
public class UserInvate {

    private long uid;
    private String avatar;
    private String nickname;
    private long invite_time;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public long getInvite_time() {
        return invite_time;
    }
}
