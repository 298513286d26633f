/*
 * Models one entry of a beginner lesson outline and builds the whole outline from a response. Each
 * constructor sets type to mark its payload: 0 for a title only, 1 for a text value, 2 for one
 * part in song, and 3 for a part list in classes. parse checks the result code with Gson, then
 * re-reads the raw data array with org.json into a SparseArray keyed 0 to 7.
 */
package me.evtatia.app.model;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewbeeClass {
    public String name;
    public String value;

    public NewbeePart song;

    public List<NewbeePart> classes;
    public int type;

    public NewbeeClass(String name) {
        this.name = name;
        this.type = 0;
    }

    public NewbeeClass(String name, String value) {
        this.name = name;
        this.value = value;
        this.type = 1;
    }

    public NewbeeClass(String name, NewbeePart value) {
        this.name = name;
        this.song = value;
        this.type = 2;
        // When a part is given, its course name replaces the passed name; with null, the passed
        // name is kept.
        if (value != null)
            this.name = value.getCourseName();
    }

    public NewbeeClass(String name, List<NewbeePart> value) {
        this.name = name;
        this.classes = value;
        this.type = 3;
    }

    public static Base<SparseArray<NewbeeClass>> parse(String str) {
        Gson gson = new Gson();
        // the data payload is read separately below, so only the envelope is typed here
        Type type = new TypeToken<Base<?>>() {
        }.getType();

        // Gson returns null for a null or empty string, in which case parse returns null without
        // reaching the org.json step.
        final Base<SparseArray<NewbeeClass>> result = gson.fromJson(str,
                type);
        // Only a result code of 1 gets its data rebuilt; any other code returns the envelope
        // exactly as Gson read it.
        if (result != null && result.getResult() == 1) {
            try {

                JSONObject object = new JSONObject(str);
                JSONArray array = object.optJSONArray("data");
                // optJSONArray returns null for a missing index, so a data array shorter than
                // eight entries makes the part lookups below throw a NullPointerException, which
                // is caught below so the envelope is still returned, without data.
                if (array != null && array.length() > 0) {
                    JSONArray part1 = array.optJSONArray(0);
                    JSONArray part2 = array.optJSONArray(1);
                    JSONArray part3 = array.optJSONArray(2);
                    JSONArray part4 = array.optJSONArray(3);
                    JSONArray part5 = array.optJSONArray(4);
                    JSONArray part6 = array.optJSONArray(5);
                    JSONArray part7 = array.optJSONArray(6);
                    JSONArray part8 = array.optJSONArray(7);

                    // Keys mirror the array positions. Slot 0 is a bare title from the first
                    // string, slot 1 pairs a heading with the next array's first string, slots 2
                    // to 6 parse whole arrays, and slot 7 parses only the last array's first
                    // object.
                    SparseArray<NewbeeClass> items = new SparseArray<>();
                    items.put(0, new NewbeeClass(part1.optString(0)));
                    items.put(1, new NewbeeClass("基础知识", part2.optString(0)));
                    items.put(2, new NewbeeClass("空弦练习(右手)", NewbeePart.parseArray(part3.toString())));
                    items.put(3, new NewbeeClass("简易品位练习", NewbeePart.parseArray(part4.toString())));
                    items.put(4, new NewbeeClass("C调音阶练习", NewbeePart.parseArray(part5.toString())));
                    items.put(5, new NewbeeClass("歌曲练习:《小星星》", NewbeePart.parseArray(part6.toString())));
                    items.put(6, new NewbeeClass("简单和弦练习", NewbeePart.parseArray(part7.toString())));
                    items.put(7, new NewbeeClass("综合练习:《生日快乐歌》", NewbeePart.parse(part8.optJSONObject(0).toString())));

                    result.setData(items);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
                result.setData(null);
            }
        }
        return result;
    }
}
