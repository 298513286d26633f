/*
 * Handles the per-user preference keys of the message history.
 */
package me.evtatia.app.model;

import android.content.SharedPreferences;

/**
 * The message history a user keeps in the preferences, under keys starting with
 * "messages_&lt;uid&gt;_".
 */
public class Messages {

    /**
     * The trailing underscore keeps users apart: uid 4 gives "messages_4_", which does not match
     * keys of uid 42 starting "messages_42_".
     */
    static String prefix(long uid) {
        return "messages_" + uid + "_";
    }

    /**
     * Forgets the stored message history of the user (at logout).
     */
    public static void clearHistory(SharedPreferences preferences, long uid) {
        String prefix = prefix(uid);
        SharedPreferences.Editor editor = preferences.edit();
        // Keys are read from the map returned by getAll and removed through the editor, so that
        // map is not changed during the loop.
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
