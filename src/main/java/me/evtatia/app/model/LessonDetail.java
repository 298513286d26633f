/*
 * Holds one v3 lesson as Gson reads it, with its materials list in the order the reply gives them.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A lesson (v3) with its video and its materials.
 */
public class LessonDetail {

    private int id;
    private String name;
    private String cover_url;
    private String video_url;
    /**
     * status is read from the reply but has no accessor in this class.
     */
    private int status;
    private List<MaterialsEntity> materials;

    /**
     * Reads a v3 reply holding one lesson. Returns null for an empty reply.
     */
    public static NewBaseModel<LessonDetail> parse(String res) {
        // A null or empty reply gives null. Otherwise the TypeToken keeps NewBaseModel of
        // LessonDetail at run time, so data comes back as a LessonDetail rather than a map.
        return TextUtils.isEmpty(res) ? null : new Gson().fromJson(res, new TypeToken<NewBaseModel<LessonDetail>>() {
        }.getType());
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public List<MaterialsEntity> getMaterials() {
        return materials;
    }
}
