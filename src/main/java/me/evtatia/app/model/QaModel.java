/*
 * Holds one question with its answer as Gson reads it. The asker and the answerer are nested User
 * objects, and the answer can carry text, pictures, a video or several of these.
 */
package me.evtatia.app.model;

import java.util.List;

/**
 * A question with its answer in a Q&A list: who asked (quser), who answered (auser), the answer's
 * text, pictures or video, its time (seconds) and the asker's rating (point).
 */
public class QaModel {

    private String qaid;
    private User quser;
    private User auser;
    private String content;
    /**
     * pics and pics_raw are two separate lists kept as given; either is null when the reply leaves
     * it out.
     */
    private List<String> pics;
    private List<String> pics_raw;
    private String video;
    private long time;
    /**
     * point is a float, so a rating such as 4.5 keeps its half.
     */
    private float point;

    public String getQaid() {
        return qaid;
    }

    public User getQuser() {
        return quser;
    }

    public User getAuser() {
        return auser;
    }

    public String getContent() {
        return content;
    }

    public List<String> getPics() {
        return pics;
    }

    public List<String> getPics_raw() {
        return pics_raw;
    }

    public String getVideo() {
        return video;
    }

    public long getTime() {
        return time;
    }

    public float getPoint() {
        return point;
    }

    /**
     * Carries the shown details of a user; uid is read but has no accessor.
     */
    public static class User {
        private long uid;
        private String avatar;
        private String nickname;
        private int sex;
        private int vip_level;

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public int getSex() {
            return sex;
        }

        public int getVip_level() {
            return vip_level;
        }
    }
}
