/*
 * Turns a JSON object with ui_type and a data array of entries (singer, heat, id, name) into a
 * ScoreRepo through Gson. The entries are read-only once parsed.
 */
package me.evtatia.app.model.PracticeModels;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ScoreRepo {

    private String ui_type;

    private List<DataEntity> data;

    public static ScoreRepo parse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr))
            return null;

        Type type = new TypeToken<ScoreRepo>() {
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
        private String singer;
        /**
         * Kept as a String, so a numeric heat in the JSON still parses and arrives as its text;
         * for example, 1200 becomes "1200".
         */
        private String heat;
        /**
         * A double accepts both whole and fractional JSON numbers; an id of 42 reads back as 42.0.
         */
        private double id;
        private String name;

        public String getSinger() {
            return singer;
        }

        public String getHeat() {
            return heat;
        }

        public double getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
