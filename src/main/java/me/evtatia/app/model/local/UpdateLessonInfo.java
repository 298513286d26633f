/*
 * Holds one lesson's update record, filled by Gson from JSON whose keys must match the field names
 * exactly.
 */
package me.evtatia.app.model.local;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class UpdateLessonInfo implements Serializable {
    public String lessonId;
    public String videoPath;
    public String event_data;
    public List<UpdateMaterialInfo> items;

    /**
     * Returns null for null or empty text; malformed JSON makes Gson throw.
     */
    @SuppressWarnings("unchecked")
    public static UpdateLessonInfo parse(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        Type updateInfo = new TypeToken<UpdateLessonInfo>() {
        }.getType();
        return new Gson().fromJson(str, updateInfo);
    }
}
