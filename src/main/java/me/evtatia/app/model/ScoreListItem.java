package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * A song or course in a score list. type 0 is a course, 1 a song; label4 holds comma-separated
 * style labels. Two items are the same score when their mid is the same, which is how the list of
 * my scores (DataRepository) finds one.
 */
public class ScoreListItem {

    private String mid;
    private String name;
    private String singer;
    private String thumb;
    private int type;
    private String label1;
    private String label2;
    private String label3;
    private String label4;
    private long hot;
    private int parts;
    private int state;
    private boolean is_favor;

    /**
     * Returns null for an empty reply.
     */
    public static BaseList<ScoreListItem> parse(String json) {
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, new TypeToken<BaseList<ScoreListItem>>() {
        }.getType());
    }

    /**
     * The list item for a search hit, so it can be looked up in or added to my scores.
     */
    public static ScoreListItem newInstance(SearchScore score) {
        ScoreListItem item = new ScoreListItem();
        item.mid = score.getScoreId();
        item.name = score.getScoreName();
        item.singer = score.getSinger();
        item.thumb = score.getImageUrl();
        item.type = score.getType();
        item.label1 = score.getLabel1();
        item.label2 = score.getLabel2();
        item.label3 = score.getLabel3();
        item.label4 = score.getLabel4();
        item.hot = score.getHot();
        item.parts = score.getParts();
        item.is_favor = score.is_favor();
        return item;
    }

    public String getMid() {
        return mid;
    }

    public String getName() {
        return name;
    }

    public String getSinger() {
        return singer;
    }

    public String getThumb() {
        return thumb;
    }

    public int getType() {
        return type;
    }

    public String getLabel1() {
        return label1;
    }

    public String getLabel2() {
        return label2;
    }

    public String getLabel3() {
        return label3;
    }

    public String getLabel4() {
        return label4;
    }

    public long getHot() {
        return hot;
    }

    public int getParts() {
        return parts;
    }

    public int getState() {
        return state;
    }

    public boolean is_favor() {
        return is_favor;
    }

    public void setIs_favor(boolean is_favor) {
        this.is_favor = is_favor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScoreListItem)) return false;
        return mid != null && mid.equals(((ScoreListItem) o).mid);
    }

    @Override
    public int hashCode() {
        return mid != null ? mid.hashCode() : 0;
    }
}
