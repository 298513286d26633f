/*
 * Describes one course: its owner, counters, package prices and lesson list. It is filled by Gson
 * from a response wrapped in NewBaseModel. Gson maps JSON keys to these field names one to one, so
 * renaming a field leaves it at its default value with no error. The class has getters only, so
 * its values come from parsing alone.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CourseDetail {

    private int id;
    private String name;
    private String cover_url;
    private int user_id;
    private String instrument_type;
    /**
     * Each timestamp arrives as two keys, an int and a string variant with a trailing underscore.
     * They are parsed independently, and nothing here keeps them in agreement.
     */
    private int created_at;
    private String created_at_;
    private int updated_at;
    private String updated_at_;
    /**
     * Typed as Object, so Gson fills it with whatever JSON shape arrives (null, string, number or
     * map), and callers must check the runtime type.
     */
    private Object deleted_at;
    private UserEntity user;
    private boolean clearance_to_unlock;
    private int completed_lessons_count;
    private int lessons_count;
    private String score_level;
    private int completed_count;
    private int studied_count;
    private int score;
    /**
     * Prices are double here, while CourseInfo stores the same keys as float.
     */
    private double price;
    private int bought_counseling_left;
    private int bought_comment_left;
    private boolean is_tutorial;
    private String study_status;
    private boolean online;
    private double comment_package_price;
    private int comment_package_size;
    private double counseling_package_price;
    private int counseling_package_size;
    /**
     * Null when the JSON has no lessons key; Gson does not substitute an empty list.
     */
    private List<LessonsEntity> lessons;

    /**
     * Returns null for null or empty input. Otherwise it parses the whole response, wrapper
     * included. The anonymous TypeToken subclass keeps the generic argument CourseDetail, which
     * erasure would otherwise drop.
     */
    public static NewBaseModel<CourseDetail> parse(String res) {
        if (TextUtils.isEmpty(res)) return null;
        Type type = new TypeToken<NewBaseModel<CourseDetail>>() {
        }.getType();
        return new Gson().fromJson(res, type);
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

    public double getPrice() {
        return price;
    }

    public int getBought_counseling_left() {
        return bought_counseling_left;
    }

    public int getUpdated_at() {
        return updated_at;
    }

    public boolean isIs_tutorial() {
        return is_tutorial;
    }

    public double getComment_package_price() {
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

    public Object getDeleted_at() {
        return deleted_at;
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

    public double getCounseling_package_price() {
        return counseling_package_price;
    }

    public int getScore() {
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

    public UserEntity getUser() {
        return user;
    }

    public List<LessonsEntity> getLessons() {
        return lessons;
    }
}
