/*
 * Maps a JSON object with a ui_type string and a data array of image_url entries onto these
 * classes through Gson, matching each JSON key to a field of exactly the same name.
 */
package me.evtatia.app.model.PracticeModels;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Carousel {

    private String ui_type;

    private List<DataEntity> data;

    /**
     * Returns null for null or empty text. Malformed JSON makes Gson throw an unchecked
     * JsonSyntaxException instead.
     */
    public static Carousel parse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr))
            return null;

        Type type = new TypeToken<Carousel>() {
        }.getType();
        Gson gson = new Gson();

        return gson.fromJson(jsonStr, type);
    }

    public String getUi_type() {
        return ui_type;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public static class DataEntity {
        private String image_url;

        public String getImage_url() {
            return image_url;
        }
    }
}
