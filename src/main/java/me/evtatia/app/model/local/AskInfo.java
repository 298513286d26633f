/*
 * Holds one record in public fields that Gson fills from JSON in parse. It implements Serializable
 * so whole instances can go through Java serialization.
 */
package me.evtatia.app.model.local;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class AskInfo implements Serializable {
    public String mid;//教材id
    public long size;
    public String name;
    public String level;//难度
    public String cover_url;//返回的地址
    public String _id;//评分id
    public int ranking;//排名
    public int score;//分数
    public int mediatype;//评测音频类型

    /**
     * Returns null for null or empty text. Absent keys leave size, ranking, score and mediatype at
     * 0.
     */
    public static AskInfo parse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr))
            return null;

        Type type = new TypeToken<AskInfo>() {
        }.getType();
        Gson gson = new Gson();

        return gson.fromJson(jsonStr, type);
    }
}
