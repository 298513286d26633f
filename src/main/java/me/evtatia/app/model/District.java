/*
 * Represents a province (type 0) or a city (type 1) and turns a numeric city code into a display
 * string of province and city names. getDistrictStr answers from a static one-entry cache when the
 * code matches. Otherwise it requests the CN district list and matches the province by the code's
 * first two digits and the city by the full code. getCities filters the same flat list by province
 * prefix. equals compares only type and code, so a throwaway District(type, code) passed to
 * indexOf locates the parsed entry.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.net.Api;
import me.evtatia.app.widget.Callback;

public class District {
    private String _id;
    private String name;
    private int type;//0:省份；1:城市
    private int code;//省:前两位作为区号；市：全区号
    private int sort;

    /**
     * A static cache shared by all callers; address is reused only while it is non-empty and ccode
     * equals the requested code.
     */
    private static int ccode;
    private static String address;

    public District() {

    }

    public District(int type, int code) {
        this.type = type;
        this.code = code;
    }

    /**
     * Has no empty check, unlike the other parsers; Gson returns null for empty input.
     */
    public static Base<List<District>> parse(String res) {
        Gson gson = new Gson();
        Type type = new TypeToken<Base<List<District>>>() {
        }.getType();
        return gson.fromJson(res, type);
    }

    /**
     * Delivers the result through callback, either at once from the cache or later from the
     * request's callback. cityCode must be effectively final for the anonymous class to capture
     * it.
     */
    public static void getDistrictStr(int cityCode, final Callback<String, Void> callback) {
        if (!TextUtils.isEmpty(address) && ccode == cityCode) {
            if (null != callback) {
                callback.onCallback(address, null);
            }
            return;
        }
        Api.getInstance().requestDistrict("CN", true, new Callback<Void, List<District>>() {
            @Override
            public void onCallback(Void o, List<District> districts) {
                // Cleared before each lookup, so a miss leaves it empty, which the cache check
                // above never accepts.
                address = "";
                // Example: cityCode 4403 gives province code 44. If a type-0 entry with code 44
                // exists, address becomes its name plus a hyphen. A one-digit code skips this
                // step.
                if (String.valueOf(cityCode).length() > 1) {
                    List<District> provincesList = getProvinces(districts);
                    if (null != provincesList && !provincesList.isEmpty()) {
                        int position;
                        if ((position = provincesList.indexOf(new District(0, Integer.parseInt(String.valueOf(cityCode).substring(0, 2))))) >= 0) {
                            address = provincesList.get(position).getName() + "-";
                        }
                    }
                }

                int position;
                // Matched independently of the province step. A city found without its province
                // gives only the city name, and a province found without its city keeps the
                // trailing hyphen.
                if ((position = districts.indexOf(new District(1, cityCode))) >= 0) {
                    address += districts.get(position).getName();
                }
                if (null != callback) {
                    if (!TextUtils.isEmpty(address)) {
                        // ccode moves only on a non-empty result; otherwise the caller receives
                        // the fallback literal, and the cache stays unusable.
                        ccode = cityCode;
                        callback.onCallback(address, null);
                    } else {
                        callback.onCallback("其他", null);
                    }

                }

            }
        });
    }

    /**
     * Returns null, not an empty list, for null or empty input; null elements are skipped.
     */
    public static List<District> getProvinces(List<District> submitLists) {
        if (null == submitLists || submitLists.isEmpty()) {
            return null;
        }
        List<District> provincesList = new ArrayList<>();
        int list_size = submitLists.size();
        for (int i = 0; i < list_size; i++) {
            District land = submitLists.get(i);
            if (null != land && land.type == 0) {
                provincesList.add(land);
            }
        }
        return provincesList;
    }

    /**
     * Example: with provincesCode 44, a city coded 4403 is kept because its first two digits are
     * 44. One-digit codes are skipped because they have no two-digit prefix.
     */
    public static List<District> getCities(int provincesCode, List<District> submitLists) {
        if (null == submitLists || submitLists.isEmpty()) {
            return null;
        }
        List<District> citiesList = new ArrayList<>();
        int list_size = submitLists.size();
        for (int i = 0; i < list_size; i++) {
            District land = submitLists.get(i);
            String code = null != land ? String.valueOf(land.getCode()) : null;
            if (null != land && land.type == 1 && !TextUtils.isEmpty(code) && code.length() > 1) {
                if (provincesCode == Integer.parseInt(code.substring(0, 2))) {
                    citiesList.add(land);
                }
            }
        }
        return citiesList;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public boolean equals(Object o) {
        // Two Districts are equal when type and code match, regardless of name or id; any other
        // object falls back to identity comparison.
        return (o instanceof District) ? (type == ((District) o).type && code == ((District) o).code) : super.equals(o);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same value, which keeps hashCode consistent with equals for
        // any type and code. Hash-based collections therefore place all Districts in a single
        // bucket.
        return 0x00027a61;
    }
}
