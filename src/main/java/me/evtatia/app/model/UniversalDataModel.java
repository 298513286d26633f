/*
 * Turns a JSON string into an envelope of paging data, an error code, a message and a list of
 * string-keyed maps, using Gson in the static parse method.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class UniversalDataModel {
    public PagingData paging;
    /**
     * Package-private and exposed only through getData; its values are filled by Gson as generic
     * objects, so JSON numbers arrive as Double, e.g. 5 becomes 5.0.
     */
    List<HashMap<String,Object>> data;
    public int error;
    public String message;


    public List<HashMap<String, Object>> getData() {
        return data;
    }

    public PagingData getPaging() {
        return paging;
    }

    /**
     * A non-static inner class, so each instance carries a reference to an enclosing
     * UniversalDataModel.
     */
    public class PagingData
    {
        public int size;
        public int page;
        public int total;
        public String last_id;

    }
    public static UniversalDataModel parse(String json)
    {
        UniversalDataModel  universalDataModel;
        // TextUtils.isEmpty is true for null and for "", so both return null without calling Gson.
        if (TextUtils.isEmpty(json))
        {
            universalDataModel = null;
        }
        else
        {
            Type type = new TypeToken<UniversalDataModel>(){}.getType();
            universalDataModel = new Gson().fromJson(json, type);
        }
        return universalDataModel;
    }
}
