/*
 * Writes a String map into builder as a JSON object in the map's key iteration order, copying keys
 * and values in as given.
 */
package com.google.android.gms.a;

import java.util.HashMap;

/**
 * Json map writer
 *
 *
 */
public class g {
    public static void a(StringBuilder builder, HashMap<String, String> map) {
        // A comma goes before every entry but the first; an empty map yields {}, and null values
        // are written as bare null.
        boolean firstEntry = true;
        builder.append("{");
        for (String key : map.keySet()) {
            if (!firstEntry) {
                builder.append(",");
            } else {
                firstEntry = false;
            }

            String value = map.get(key);
            builder.append("\"").append(key).append("\":");
            if (value == null) {
                builder.append("null");
            } else {
                builder.append("\"").append(value).append("\"");
            }
        }
        builder.append("}");
    }
}
