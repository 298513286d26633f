/*
 * Describes a group of course data with a UI type and a title, built from JSON through Gson by
 * parse. data has no setter, so inside this class it is filled only by Gson's field reflection.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class RecordCourseParent {

    private String ui_type;
    private String title;
    private List<CourseDataEntity> data;

    /**
     * A null or empty string returns null without calling Gson. Otherwise malformed JSON makes
     * Gson throw, and fields missing from the JSON stay null.
     */
    public static RecordCourseParent parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Type type = new TypeToken<RecordCourseParent>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    public String getUi_type() {
        return ui_type;
    }

    public void setUi_type(String ui_type) {
        this.ui_type = ui_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<CourseDataEntity> getData() {
        return data;
    }


}
