/*
 * Turns a nested list of goods values into a JSON array string with Gson.
 */
package me.evtatia.app.model.local;

import com.google.gson.Gson;

import java.util.List;

public class GoodInfo {
    public String goods_id;
    public String sku;
    public int count;

    public static String toJson(List<List<Object>> listGoods) {
        if (listGoods == null) {
            // Null gives "[]", the same text Gson writes for an empty list.
            return "[]";
        } else {
            Gson gson = new Gson();
            return gson.toJson(listGoods);
        }
    }

}
