/*
 * Parses a ranking reply that has no data envelope: rank sits at the top level beside result and
 * desc.
 */
package me.evtatia.app.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * A ranking reply: {"result":1,"desc":"…","rank":[…]}; an empty rank list is the last page.
 */
public class Ranking {

    private int result;
    private String desc;
    private List<RankUser> rank;

    public static Ranking parse(String json) {
        // There is no empty check here. Gson gives null for a null or empty string, and rank is
        // null when its key is missing.
        return new Gson().fromJson(json, Ranking.class);
    }

    public int getResult() {
        return result;
    }

    public String getDesc() {
        return desc;
    }

    public List<RankUser> getRank() {
        return rank;
    }
}
