/*
 * Maps a short user summary and parses a BaseList of them from a JSON string. Beyond parse, the
 * class is plain accessors, and vip_level can be read but is set only through mapping.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

public class UserSimpleInfo implements Serializable{
    /**
     * uid : 3
     * is_my_following : true
     * text : 占位~~
     */
    private int uid;
    private String nickname;
    private int level;
    private boolean is_my_following;
    private String text;

    private int sex;
    private String avatar;

    /**
     * Returns null both for null or empty input and for any exception Gson throws, because the
     * catch swallows it. Callers therefore cannot tell a blank response from a malformed one and
     * must null-check the result.
     */
    public static BaseList<UserSimpleInfo> parse(String passport) {
        try {
            return TextUtils.isEmpty(passport)?null: new Gson().fromJson(passport,new TypeToken<BaseList<UserSimpleInfo>>(){}.getType());
        } catch (Exception e) {

        }
        return null;
    }
    public int getVip_level() {
        return vip_level;
    }

    /**
     * No setter exists, so this stays 0 unless JSON mapping writes it.
     */
    private int vip_level;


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

    /**
     * Reads the same field as isIs_my_following; both return identical values.
     */
    public boolean is_my_following() {
        return is_my_following;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
