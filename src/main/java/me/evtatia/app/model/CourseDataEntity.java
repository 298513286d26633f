/*
 * Models a JSON object that carries a UI type, a title and a nested CourseInfo payload, and builds
 * it from a response string through Gson's field-name mapping.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class CourseDataEntity {

    private String ui_type;

    private CourseInfo data;

    private String title;

    /**
     * Returns null for null or empty input without calling Gson; malformed JSON makes fromJson
     * throw.
     */
    public static CourseDataEntity parse(String res) {
        if (TextUtils.isEmpty(res)) return null;
        Type type = new TypeToken<CourseDataEntity>() {
        }.getType();
        return new Gson().fromJson(res, type);
    }

    public String getUi_type() {
        return ui_type;
    }

    public void setUi_type(String ui_type) {
        this.ui_type = ui_type;
    }

    public CourseInfo getData() {
        return data;
    }

    public void setData(CourseInfo data) {
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
