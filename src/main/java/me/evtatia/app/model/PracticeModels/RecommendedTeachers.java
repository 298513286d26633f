/*
 * Deserializes a JSON object with ui_type, title and a data array of teacher entries into this
 * holder through Gson. Only the title can be changed after parsing.
 */
package me.evtatia.app.model.PracticeModels;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import me.evtatia.app.model.NewTeacherInfo;

public class RecommendedTeachers {

    private String ui_type;
    private String title;

    private List<NewTeacherInfo> data;

    /**
     * A document that is the JSON literal null also yields null here, the same as null or empty
     * input.
     */
    public static RecommendedTeachers parse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr))
            return null;

        Type type = new TypeToken<RecommendedTeachers>() {
        }.getType();
        Gson gson = new Gson();

        return gson.fromJson(jsonStr, type);
    }

    public String getUi_type() {
        return ui_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<NewTeacherInfo> getData() {
        return data;
    }

}
