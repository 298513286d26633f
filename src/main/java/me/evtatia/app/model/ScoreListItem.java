/*
 * Describes a score list entry, either parsed from a v1/v2 list reply or built from a search hit.
 * Entries are compared by mid, so lists and sets treat two items with the same mid as one score.
 * prepare fetches the user's own scores page by page through Api and replaces the whole
 * DataRepository list at once when the last page arrives. is_favor is the only field with a
 * setter, so a row's added mark can change after parsing.
 */
package me.evtatia.app.model;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.favorite.DataRepository;
import me.evtatia.app.net.Api;
import me.evtatia.app.utils.MessageObj;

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
    /**
     * newInstance does not copy state, so an item built from a search hit keeps 0.
     */
    private int state;
    private boolean is_favor;

    /**
     * Returns null for an empty reply.
     */
    public static BaseList<ScoreListItem> parse(String json) {
        // A null or empty reply gives null. The TypeToken keeps BaseList of ScoreListItem, so data
        // holds items rather than maps.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, new TypeToken<BaseList<ScoreListItem>>() {
        }.getType());
    }

    /**
     * The list item for a search hit, so it can be looked up in or added to my scores.
     */
    public static ScoreListItem newInstance(SearchScore score) {
        // Since equals uses mid only, this copy equals a stored item with the same score id even
        // if its other fields differ.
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

    /**
     * Loads my scores (GET v2/song/me/list, type 1, page after page) into DataRepository, so
     * score rows can show which ones I have added. Does nothing when signed out.
     */
    public static void prepare(EvtaTiaApplication app) {
        if (app == null || !app.isLoggedIn()) return;
        // Collects every page. It is declared final so the handler below can keep adding to it
        // across calls.
        final List<ScoreListItem> mine = new ArrayList<>();
        // new Handler() binds to the calling thread's Looper, so prepare needs a thread that has
        // one, and every page is handled on that thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                APIData<ApiDataList<ScoreListItem>> page = Api.isHttpResponseSuccess(
                        new TypeToken<APIData<ApiDataList<ScoreListItem>>>() {
                        }.getType(), msg);
                // A failed page ends the walk without touching DataRepository. The items gathered
                // so far are dropped and the old list stays.
                if (page == null || page.result != 1 || page.data == null) return;
                List<ScoreListItem> list = page.data.getList();
                String lastId = page.data.getLast_id();
                if (list != null) mine.addAll(list);
                // Any of these ends the walk: no items, no cursor, or last_id "0" or ":". For
                // example, if page one has 20 items and last_id "x", the next request asks for the
                // page after "x". If page two then has 5 items and last_id "0", DataRepository
                // gets all 25 at once.
                if (list == null || list.isEmpty() || TextUtils.isEmpty(lastId) || "0".equals(lastId) || ":".equals(lastId)) {
                    DataRepository.getInstance().getScores().replaceAll(mine);
                } else {
                    // Passing this same handler again loops the walk through the same
                    // handleMessage and the same mine list; only the cursor differs from the first
                    // request.
                    Api.getInstance().requestSongList(false, "me", null, null, null, null, 1, lastId, 20, MessageObj.obtain(this, 0, 0));
                }
            }
        };
        // The empty cursor asks for the first page; each later page repeats these arguments with
        // the returned last_id.
        Api.getInstance().requestSongList(false, "me", null, null, null, null, 1, "", 20, MessageObj.obtain(handler, 0, 0));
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
        // Any ScoreListItem, including a subclass, can be equal. An item with a null mid equals
        // only itself.
        if (this == o) return true;
        if (!(o instanceof ScoreListItem)) return false;
        return mid != null && mid.equals(((ScoreListItem) o).mid);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal mids give equal hashes, and every item with a null mid hashes to
        // 0.
        return mid != null ? mid.hashCode() : 0;
    }
}
