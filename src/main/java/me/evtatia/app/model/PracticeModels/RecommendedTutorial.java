/*
 * Parses a JSON object whose ui_type, title and data are all plain strings into a
 * RecommendedTutorial with Gson.
 */
package me.evtatia.app.model.PracticeModels;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class RecommendedTutorial {

    private String ui_type;
    private String title;
    /**
     * Gson reads a JSON string, number or boolean here as text. A nested object or array under
     * data makes parsing throw.
     */
    private String data;

    public static RecommendedTutorial parse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr))
            return null;

        Type type = new TypeToken<RecommendedTutorial>() {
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
