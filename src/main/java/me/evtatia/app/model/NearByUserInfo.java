/*
 * Holds one nearby user as read from JSON, and turns a JSON text into a BaseList of such users
 * with Gson, which fills the private fields by their names. lasted_play and score have getters but
 * no setters, so only deserialization sets them.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

public class NearByUserInfo implements Serializable {
    private int uid;
    private int level;

    private boolean is_my_following;

    private int sex;
    private String avatar;

    private String nickname;

    public String getLasted_play() {
        return lasted_play;
    }

    private String lasted_play;
    private double score;

    /**
     * Returns the same field as isIs_my_following.
     */
    public boolean is_my_following() {
        return is_my_following;
    }

    /**
     * Returns null for a null or empty string without calling Gson. Otherwise the anonymous
     * TypeToken subclass keeps the generic type BaseList<NearByUserInfo>, which erasure would
     * lose, so Gson builds real element objects.
     */
    public static BaseList<NearByUserInfo> parse(String jsData) {
        if (TextUtils.isEmpty(jsData)) return null;
        Gson gson = new Gson();
        return gson.fromJson(jsData, new TypeToken<BaseList<NearByUserInfo>>() {

        }.getType());
    }

    public double getScore() {
        return score;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setIs_my_following(boolean is_my_following) {
        this.is_my_following = is_my_following;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getUid() {

        return uid;
    }

    public int getLevel() {
        return level;
    }

    public boolean isIs_my_following() {
        return is_my_following;
    }

    public int getSex() {
        return sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }
}
