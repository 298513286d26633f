/*
 * Turns the hot-search reply into a Base whose data is a list of words, using a new Gson with a
 * reflected generic type.
 */
package me.evtatia.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The hot search words (GET search): data is a list of words.
 */
public class SearchHots {

    public static Base<List<String>> parse(String json) {
        return new Gson().fromJson(json, new TypeToken<Base<List<String>>>() {
        }.getType());
    }
}
