/*
 * Holds one question-and-answer thread as Gson reads it from JSON inside a Base envelope: pricing
 * and access values, a list of content entries in JSON order, and a map of user summaries. parse
 * is the entry point, and the getters expose the parsed values. type, qaid and can_view also have
 * setters, so callers can adjust them after loading.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class QaDetail {

    private int type;
    private String qaid;
    private boolean can_view;
    private double price;
    private double view_price;
    private int qcount;
    private int quid;
    private int state;
    private List<DetailListEntity> list;
    /**
     * Gson builds this map from a JSON object and takes each property name as a key, so lookups
     * need the exact property name as it appears in the JSON.
     */
    private HashMap<String, UserEntity> user_map;
    private int auid;

    public double getPrice() {
        return price;
    }

    public double getView_price() {
        return view_price;
    }

    public int getQcount() {
        return qcount;
    }

    public int getQuid() {
        return quid;
    }

    public int getState() {
        return state;
    }

    public HashMap<String, UserEntity> getUser_map() {
        return user_map;
    }

    public static Base<QaDetail> parse(String string) {
        // An empty or null string returns null before Gson runs; malformed JSON instead throws
        // Gson's JsonSyntaxException.
        if (TextUtils.isEmpty(string)) return null;
        Type type = new TypeToken<Base<QaDetail>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(string, type);
    }

    public int getAuid() {
        return auid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQaid() {
        return qaid;
    }

    public void setQaid(String string) {
        this.qaid = string;
    }

    public boolean isCan_view() {
        return can_view;
    }

    public void setCan_view(boolean can_view) {
        this.can_view = can_view;
    }

    public List<DetailListEntity> getList() {
        return list;
    }

    /**
     * One piece of thread content. ctype is kept as raw text, and which of content, audio, video
     * or pics is filled depends entirely on the JSON.
     */
    public static class DetailListEntity {

        private String video;
        private int time;
        private String ctype;
        private String audio;
        private String content;
        private List<String> pics;
        private List<String> pics_raw;
        private int duration;

        public int getDuration() {
            return duration;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        /**
         * Declared after its accessors but parsed like the rest: Gson fills it from a uid key and
         * leaves it at 0 when the key is absent.
         */
        private int uid;

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public String getCtype() {
            return ctype;
        }

        public void setCtype(String ctype) {
            this.ctype = ctype;
        }

        public List<String> getPics_raw() {
            return pics_raw;
        }

        public List<String> getPics() {
            return pics;
        }
    }

    /**
     * Unlike DetailListEntity, this is a non-static inner class, so Java code outside QaDetail can
     * only construct one through a QaDetail instance. Its public fields are read directly rather
     * than through getters.
     */
    public class UserEntity {

        public int sex = 0;
        public String uid;
        public String avatar;
        public String nickname;
        public int vip_level;
        public int teacher_level;

    }
}
