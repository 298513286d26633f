/*
 * A page of question items plus a last_id string, read by Gson inside a Base envelope.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class QaList {

    private String last_id;

    private List<QaModel> list;

    public String getLast_id() {
        return last_id;
    }

    public List<QaModel> getList() {
        return list;
    }

    public static Base<QaList> parse(String string) {
        // Null or empty input returns null without calling Gson.
        if (TextUtils.isEmpty(string)) return null;
        Type type = new TypeToken<Base<QaList>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(string, type);
    }
}
