/*
 * Keeps one list of search strings per iID in SharedPreferences, stored as a Gson JSON array, with
 * a placeholder string standing for an empty history. add prepends new strings and saves the list.
 * get appends a trailing marker string to the in-memory list. reamoveAll resets both the list and
 * storage to the placeholder.
 */
package me.evtatia.app.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 搜索记录
 */
public class SearchHistory {
    private SharedPreferences sp;
    private String key;
    private ArrayList<String> history;

    public SearchHistory(SharedPreferences sp, int iID) {
        this.sp = sp;
        this.key = "evtatia_key_search_history_" + iID;

        // A missing key and a stored empty string both resolve to the one-element placeholder
        // array.
        String searchHistory = sp.getString(key, "[\"\u65e0\u8bb0\u5f55\"]");

        // 首次使用 没有记录
        if (TextUtils.isEmpty(searchHistory)) {
            searchHistory = "[\"\u65e0\u8bb0\u5f55\"]";
        }

        history = new Gson().fromJson(searchHistory, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public void add(String str) {
        // A string already present is neither moved to the front nor saved again.
        if (!history.contains(str)) {
            history.add(0, str);
            if (history.contains("\u65e0\u8bb0\u5f55")) {
                history.remove("\u65e0\u8bb0\u5f55");
            }
            String strJson = new Gson().toJson(history, new TypeToken<ArrayList<String>>() {
            }.getType());
            // commit writes synchronously on the calling thread.
            sp.edit().putString(key, strJson).commit();
        }
    }

    public ArrayList<String> get() {
        // 如果没有搜索历史不显示
        if (history != null && history.size() == 0) {
            // Returns null for an empty list, such as one loaded from a stored empty JSON array.
            return null;
        } else if (history != null && !history.contains("\u65e0\u8bb0\u5f55") && !history.contains("\u6e05\u9664\u5386\u53f2")) {
            // The marker is appended only when neither it nor the placeholder is present, so
            // repeated calls add it once. It is not saved at this point.
            history.add(history.size(), "\u6e05\u9664\u5386\u53f2");
        }
        return history;
    }

    public void reamoveAll() {
        history.clear();
        history.add("\u65e0\u8bb0\u5f55");
        sp.edit().putString(key, "[\"\u65e0\u8bb0\u5f55\"]").commit();
    }
}
