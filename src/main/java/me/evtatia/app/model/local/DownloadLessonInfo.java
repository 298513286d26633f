/*
 * Models a lesson and its file list for Gson and Java serialization, and converts lists of lessons
 * to and from JSON text. Output from toJson can be fed back to parseList, but an empty list does
 * not come back as an empty list.
 */
package me.evtatia.app.model.local;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import me.evtatia.app.util.ListUtils;

public class DownloadLessonInfo implements Serializable {

    public int id ;
    public String name;
    public String cover_url;
    public List<FileDataEntity> files;
    public long lessonSize;
    public long downloadSize;
    /**
     * Gson uses the implicit no-arg constructor, so this initializer runs and lessonType stays 0
     * when the key is missing.
     */
    public int lessonType = 0;
    public int downloadStatus;

    /**
     * Also Serializable, because serializing a lesson writes its files list, and a
     * non-serializable element would throw NotSerializableException.
     */
    public static class FileDataEntity implements Serializable{
        public String url;
        public int type;
        public int downloadId;
        public int status;
        public long sofarBytes;
        public long totalBytes;
    }

    public static String toJson(List<DownloadLessonInfo> lessonInfoList) {
        if (!ListUtils.isEmpty(lessonInfoList)) {
            Gson gson = new Gson();
            return gson.toJson(lessonInfoList);
        } else {
            // Returns an empty string rather than "[]", and parseList turns that back into null,
            // so an empty list round-trips as null.
            return "";
        }
    }

    public static List<DownloadLessonInfo> parseList(String jsonStr) {
        Type type = new TypeToken<List<DownloadLessonInfo>>() {
        }.getType();

        return TextUtils.isEmpty(jsonStr) ? null : (List<DownloadLessonInfo>) new Gson().fromJson(jsonStr, type);
    }

    public static DownloadLessonInfo parse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr))
            return null;

        Type type = new TypeToken<DownloadLessonInfo>() {
        }.getType();
        Gson gson = new Gson();

        return gson.fromJson(jsonStr, type);
    }
}
