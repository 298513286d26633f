/*
 * Holds a course summary as it appears in list responses; Gson parses each entry into a
 * NewBaseListModel of these objects. It carries most of CourseDetail's fields but has no lessons
 * or deletion time. It stores prices as float and adds an is_lorem flag. Like CourseDetail, it
 * exposes getters only, so its values come from parsing alone.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class CourseInfo {

    private int id;
    private String name;
    private String cover_url;
    private int user_id;
    private String instrument_type;
    private int created_at;
    private String created_at_;
    private int updated_at;
    private String updated_at_;
    private UserEntity user;
    private boolean clearance_to_unlock;
    private int completed_lessons_count;
    private int lessons_count;
    private String score_level;
    private int completed_count;
    private int studied_count;
    private int score;
    /**
     * Stored as float, unlike the double in CourseDetail, so the same JSON price is held at
     * different precision in the two models.
     */
    private float price;
    private int bought_counseling_left;
    private int bought_comment_left;
    private boolean is_tutorial;
    private String study_status;
    private boolean online;
    private float comment_package_price;
    private int comment_package_size;
    private float counseling_package_price;
    private int counseling_package_size;

    /**
     * False when the key is absent, as with every boolean field here.
     */
    private boolean is_lorem;

    /**
     * Returns null for null or empty input. Otherwise Gson builds the list wrapper and each
     * CourseInfo element, and the TypeToken preserves the nested generic element type.
     */
    public static NewBaseListModel<CourseInfo> parseList(String res) {
        if (TextUtils.isEmpty(res)) return null;
        Type type = new TypeToken<NewBaseListModel<CourseInfo>>() {
        }.getType();
        return new Gson().fromJson(res, type);
    }
    
    public UserEntity getUser() {
        return user;
    }

    public String getInstrument_type() {
        return instrument_type;
    }

    public int getBought_comment_left() {
        return bought_comment_left;
    }

    public String getUpdated_at_() {
        return updated_at_;
    }

    public int getCompleted_lessons_count() {
        return completed_lessons_count;
    }

    public float getPrice() {
        return price;
    }

    /**
     * Widens the stored int to float on return.
     */
    public float getBought_counseling_left() {
        return bought_counseling_left;
    }

    public int getUpdated_at() {
        return updated_at;
    }

    public boolean isIs_tutorial() {
        return is_tutorial;
    }

    public float getComment_package_price() {
        return comment_package_price;
    }

    public int getLessons_count() {
        return lessons_count;
    }

    public String getStudy_status() {
        return study_status;
    }

    public String getCover_url() {
        return cover_url;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isClearance_to_unlock() {
        return clearance_to_unlock;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getStudied_count() {
        return studied_count;
    }

    public int getCreated_at() {
        return created_at;
    }

    public int getCompleted_count() {
        return completed_count;
    }

    public int getComment_package_size() {
        return comment_package_size;
    }

    public float getCounseling_package_price() {
        return counseling_package_price;
    }

    /**
     * Also widens the stored int score to float.
     */
    public float getScore() {
        return score;
    }

    public String getCreated_at_() {
        return created_at_;
    }

    public int getCounseling_package_size() {
        return counseling_package_size;
    }

    public String getScore_level() {
        return score_level;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isIs_lorem() {
        return is_lorem;
    }
}
