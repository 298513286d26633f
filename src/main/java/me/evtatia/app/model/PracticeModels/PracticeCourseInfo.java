/*
 * Reads a JSON object carrying ui_type, title and a data array of course entries into a
 * PracticeCourseInfo through Gson, and lets callers replace any of the three afterwards.
 */
package me.evtatia.app.model.PracticeModels;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import me.evtatia.app.model.CourseInfo;

public class PracticeCourseInfo {

    private String ui_type;
    private String title;

    private List<CourseInfo> data;

    /**
     * Null or empty text yields null. A key absent from the JSON leaves its field null, so getData
     * can return null as well as an empty list.
     */
    public static PracticeCourseInfo parse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr))
            return null;

        Type type = new TypeToken<PracticeCourseInfo>() {
        }.getType();
        Gson gson = new Gson();

        return gson.fromJson(jsonStr, type);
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

    public List<CourseInfo> getData() {
        return data;
    }

    public void setData(List<CourseInfo> data) {
        this.data = data;
    }

}
