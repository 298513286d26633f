/*
 * Wraps a picture list that Gson reads inside a Base envelope, and answers the caching and end
 * checks declared by its BaseWrapper supertype.
 */
package me.evtatia.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PicHots extends BaseWrapper {
    private List<PicHot> picture;

    public static Base<PicHots> parse(String str) {
        Gson gson = new Gson();
        Type type = new TypeToken<Base<PicHots>>() {
        }.getType();
        return gson.fromJson(str, type);
    }

    public List<PicHot> getPicture() {
        return picture;
    }

    public void setPicture(List<PicHot> picture) {
        this.picture = picture;
    }

    @Override
    public boolean canCache() {
        // Only a non-null, non-empty list counts as cacheable.
        return picture != null && !picture.isEmpty();
    }

    @Override
    public boolean isEnd() {
        // Always true, whatever the list holds.
        return true;
    }
}
