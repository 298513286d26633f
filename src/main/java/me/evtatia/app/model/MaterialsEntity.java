/*
 * Holds one lesson material from a v3 reply, read-only. Any field the reply leaves out stays null,
 * such as score, videos or the urls, or 0 in the case of id.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A material of a lesson (v3). type is "score", "image", "video", "tuner" or "demo"; a tuner holds
 * groups of video paths (videos), a score or demo its score (score).
 */
public class MaterialsEntity {

    private int id;
    private String name;
    private String cover_url;
    private String url;
    /**
     * type is compared as text against the names listed above.
     */
    private String type;
    private String original_url;
    private String accompaniment_url;
    /**
     * The outer list holds the groups and each inner list holds the paths of one group. For
     * example, [["a","b"],["c"]] is two groups, the first with two videos.
     */
    private List<List<String>> videos;
    private ScoreEntity score;

    /**
     * Reads a v3 reply holding one material. Returns null for an empty reply.
     */
    public static NewBaseModel<MaterialsEntity> parse(String res) {
        // A null or empty reply gives null. Otherwise the TypeToken makes data a MaterialsEntity
        // rather than a map.
        return TextUtils.isEmpty(res) ? null : new Gson().fromJson(res, new TypeToken<NewBaseModel<MaterialsEntity>>() {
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

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getOriginal_url() {
        return original_url;
    }

    public String getAccompaniment_url() {
        return accompaniment_url;
    }

    public List<List<String>> getVideos() {
        return videos;
    }

    public ScoreEntity getScore() {
        return score;
    }
}
