/*
 * Holds the start-up payload parsed by Gson through parse, which wraps it in Base, along with
 * nested entry types for store, service and membership data. The notice field has its own rules.
 * It starts as a two-slot zero array, setNotice either updates it partially or replaces it, and
 * hasNotice reads only its first two slots.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Start-up payload. notice usually holds two slots, and hasNotice tolerates fewer or none.
 */
public class Start {
    /**
     * ServiceEntry and StoreEntry are inner, non-static classes, so each instance is tied to an
     * enclosing Start, whereas VipEntry is static.
     */
    public class ServiceEntry implements Serializable{

        public String nickname;
        public String uid;
        public String avatar;

    }
    public class StoreEntry implements Serializable{

        public String orders;
        public String enter;
        public String guitar_purchase_url;
        public ServiceEntry service;


    }
    public static class VipEntry implements Serializable {

        public String getMy_vip() {
            return my_vip;
        }

        public String my_vip;

    }

    private int notice_count;

    public int getNotice_count() {
        return notice_count;
    }

    public void setNotice_count(int notice_count) {
        this.notice_count = notice_count;
    }

    public VipEntry getVip() {
        return vip;
    }

    private int skill;
    private int level;
    private VipEntry vip;
    private boolean is_vip;
    private boolean is_teacher;
    private String store_enter;
    private StoreEntry store;
    private StartExpression expression;
    private StartShareText share_text;
    private boolean server_sms;
    private Advertisement ad;
    private boolean beginner;
    private HashMap<String, Object> version;
    /**
     * Starts as {0, 0}, so without any notice data hasNotice is false.
     */
    private int[] notice = {0, 0};
    private String notice_content;

    public boolean is_vip() {
        return is_vip;
    }

    public StoreEntry getStore() {
        return store;
    }

    public boolean is_teacher() {
        return is_teacher;
    }

    public int getSkill() {
        return skill;
    }

    public String getStore_enter() {
        return store_enter;
    }

    /**
     * Returns null for empty input and for any exception thrown while parsing, after printing its
     * stack trace, so callers must treat null as failure.
     */
    public static Base<Start> parse(String jsonString) {
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                return new Gson().fromJson(jsonString, new TypeToken<Base<Start>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private List<?> content;

    public List<?> getContent() {
        return content;
    }

    public void setContent(List<?> content) {
        this.content = content;
    }

    public boolean hasNotice() {
        // True when slot 0 or slot 1 exists and is non-zero; a null or empty array gives false,
        // and slots past index 1 are ignored. Example: {0, 3} gives true, and {0, 0, 5} gives
        // false.
        return notice != null && ((notice.length > 0 && notice[0] != 0) || (notice.length > 1 && notice[1] != 0));
    }

    public int[] getNotice() {
        return notice;
    }

    public void setNotice(int[] notice) {
        // Null or empty input is ignored. A one-element array overwrites only slot 0 of the
        // current array and keeps slot 1, so {2, 5} updated with {7} becomes {7, 5}. A longer
        // array replaces the field with the caller's array itself, so later one-element updates
        // write into that caller's array.
        if (notice != null && notice.length > 0) {
            if (notice.length == 1) {
                this.notice[0] = notice[0];
            } else {

                this.notice = notice;
            }
        }

    }


    public HashMap<String, Object> getVersion() {
        return version;
    }

    public void setVersion(HashMap<String, Object> version) {
        this.version = version;
    }

    public StartExpression getExpression() {
        return expression;
    }

    public void setExpression(StartExpression expression) {
        this.expression = expression;
    }

    public StartShareText getShare_text() {
        return share_text;
    }

    public void setShare_text(StartShareText share_text) {
        this.share_text = share_text;
    }

    public boolean isServer_sms() {
        return server_sms;
    }

    public void setServer_sms(boolean server_sms) {
        this.server_sms = server_sms;
    }


    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isBeginner() {
        return beginner;
    }

    public void setBeginner(boolean beginner) {
        this.beginner = beginner;
    }

    public Advertisement getAd() {
        return ad;
    }

    public void setAd(Advertisement ad) {
        this.ad = ad;
    }
}
