/*
 * Parses beginner exercises from JSON, one at a time or as an array. Each keeps the song id mid,
 * which has no accessor, and the shown name.
 */
package me.evtatia.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * One exercise of the beginner course (NewbeeClass): the song it plays and the name shown.
 */
public class NewbeePart {

    private String mid;
    private String courseName;

    public static NewbeePart parse(String json) {
        // Gson returns null for a null or empty string, so both parse methods can return null.
        return new Gson().fromJson(json, NewbeePart.class);
    }

    public static List<NewbeePart> parseArray(String json) {
        return new Gson().fromJson(json, new TypeToken<List<NewbeePart>>() {
        }.getType());
    }

    public String getCourseName() {
        return courseName;
    }
}
