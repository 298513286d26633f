/*
 * Reads a typed value from the cursor's current row by column name, looking up the column index on
 * every call.
 */
package me.evtatia.app.db;

import android.database.Cursor;

/**
 * 简单CURSOR 拿到相应字段
 */
public class CursorUtil {

    public static short getShort(Cursor c, String key){
        int col = c.getColumnIndex(key);
        return c.getShort(col);
    }

    public static int getInt(Cursor c, String key){
        int col = c.getColumnIndex(key);
        return c.getInt(col);
    }

    public static Long getLong(Cursor c, String key) {
        int col = c.getColumnIndex(key);
        return c.getLong(col);
    }

    public static String getString(Cursor c, String key){
        int col = c.getColumnIndex(key);
        return c.getString(col);
    }

    public static boolean getBoolean(Cursor c, String key) {
        int col = c.getColumnIndex(key);
        // Any stored value above zero counts as true; zero and negative values are false.
        return c.getInt(col) > 0;
    }
}
