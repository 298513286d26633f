/*
 * Holds one song entry, plus a static list of them that is refilled from the server. Four
 * constructors copy fields from ScoreListItem, SearchScore, SongTyped or ScoreDetails and fill
 * fields the source lacks with 0 or null. parse turns a JSON body into the typed wrapper with
 * Gson. prepare asks Api for every song and replaces set when the reply reaches its Handler.
 * equals matches by scoreId against songs and three other item types.
 */
package me.evtatia.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.net.Api;
import me.evtatia.app.utils.MessageObj;

/**
 * @ClassName: SongUser
 */
public class SongUser implements Serializable {
    private String scoreId;
    private String scoreName;
    private String singer;

    private String imageUrl;

    private String label1;
    private String label2;
    private String label4;

    private int parts;

    private HashMap<String, String> schedule;
    private long hot;
    private int state;

    private long lasttime;

    /**
     * Shared by the whole app. Only a reply with a non-empty list changes it, so failed or empty
     * replies keep the old entries.
     */
    public static final List<SongUser> set = new ArrayList<>();

    public SongUser() {
    }

    /**
     * The argument order differs from CourseUser: imageUrl comes before the labels, and lasttime
     * comes last, after hot and state.
     */
    public SongUser(String scoreId, String scoreName, String singer, String imageUrl, String label1, String label2, String label4, int parts, HashMap<String, String> schedule, long hot, int state, long lasttime) {
        this.scoreId = scoreId;
        this.scoreName = scoreName;
        this.singer = singer;
        this.imageUrl = imageUrl;
        this.label1 = label1;
        this.label2 = label2;
        this.label4 = label4;
        this.parts = parts;
        this.schedule = schedule;
        this.hot = hot;
        this.state = state;
        this.lasttime = lasttime;
    }

    public SongUser(ScoreListItem item) {
        // A list item gives no schedule or last time, so they are null and 0.
        this(item.getMid(), item.getName(), item.getSinger(), item.getThumb(), item.getLabel1(), item.getLabel2(), item.getLabel4(), item.getParts(), null, item.getHot(), item.getState(), 0);
    }

    /**
     * state is fixed to 0. lasttime comes from the search result's time.
     */
    public SongUser(SearchScore item) {
        this(item.getScoreId(), item.getScoreName(), item.getSinger(), item.getImageUrl(), item.getLabel1(), item.getLabel2(), item.getLabel4(), item.getParts(), null, item.getHot(), 0, item.getTime());
    }

    /**
     * SongTyped supplies only the id, name, singer, thumb and hot. The labels become null, and
     * parts, state and lasttime become 0.
     */
    public SongUser(SongTyped item) {
        this(item.getScoreId(), item.getScoreName(), item.getSinger(), item.getThumb(), null, null, null, 0, null, item.getHot(), 0, 0);
    }

    /**
     * The id comes from get_id(). Of these converters, only this one carries a schedule and a real
     * state together with lasttime.
     */
    public SongUser(ScoreDetails item) {
        this(item.get_id(), item.getName(), item.getSinger(), item.getThumb(), item.getLabel1(), item.getLabel2(), item.getLabel4(), item.getParts(), item.getSchedule(), item.getHot(), item.getState(), item.getTime());
    }

    /**
     * The TypeToken subclass keeps the generic element type, so Gson builds SongUser objects
     * instead of maps. A null or empty body gives null.
     */
    public static Base<DataScores<List<SongUser>>> parse(String body) {
        Gson gson = new Gson();
        Type type = new TypeToken<Base<DataScores<List<SongUser>>>>() {
        }.getType();
        return gson.fromJson(body, type);
    }

    /**
     * Runs only when app is non-null, logged in and ready. new Handler() needs a Looper on the
     * calling thread, and the reply is processed on that thread.
     */
    public static void prepare(EvtaTiaApplication app) {
        if (app != null && app.isLoggedIn() && app.isReady()) {
            Handler h = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Unlike CourseUser.parepare, this passes the application instance as the
                    // first argument. A null result skips the update.
                    DataScores<List<SongUser>> dt = Api
                            .<DataScores<List<SongUser>>>isHttpResponseSuccess(EvtaTiaApplication.getInstance(), SongUser.class, msg);
                    if (dt != null) {
                        if (!ListUtils.isEmpty(dt.getScores())) {
                            // Clearing before adding keeps the same list object for every holder
                            // of the set reference.
                            set.clear();
                            set.addAll(dt.getScores());
                        }
                    }
                }
            };

            // Requests the "all" song list and passes the Handler so that handleMessage above
            // receives the reply.
            Api.getInstance().requestMySong("all",
                    MessageObj.obtain(h, 0, 0));
        }
    }

    public String getScoreId() {
        return scoreId;
    }

    public void setScoreId(String scoreId) {
        this.scoreId = scoreId;
    }

    public String getScoreName() {
        return scoreName;
    }

    public void setScoreName(String scoreName) {
        this.scoreName = scoreName;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLabel1() {
        return label1;
    }

    public void setLabel1(String label1) {
        this.label1 = label1;
    }

    public String getLabel2() {
        return label2;
    }

    public void setLabel2(String label2) {
        this.label2 = label2;
    }

    public String getLabel4() {
        return label4;
    }

    public void setLabel4(String label4) {
        this.label4 = label4;
    }

    public int getParts() {
        return parts;
    }

    public void setParts(int parts) {
        this.parts = parts;
    }

    public HashMap<String, String> getSchedule() {
        return schedule;
    }

    public void setSchedule(HashMap<String, String> schedule) {
        this.schedule = schedule;
    }

    public long getHot() {
        return hot;
    }

    public void setHot(long hot) {
        this.hot = hot;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getLasttime() {
        return lasttime;
    }

    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

    @Override
    public int hashCode() {
        // equals depends on scoreId alone, so this constant hash agrees with it for every pair of
        // equal SongUser objects.
        return 1506191746;
    }

    @Override
    public boolean equals(Object o) {
        // scoreId must be non-null, or each branch throws NullPointerException. A ScoreListItem or
        // ScoreDetails matches when its getMid() equals scoreId, and a SearchScore matches on
        // getScoreId(). Example: scoreId "s9" against a SearchScore with getScoreId() "s9" gives
        // true. Any other type falls to Object.equals and gives false.
        if (o instanceof SongUser) {
            SongUser songUser = (SongUser) o;
            return scoreId.equals(songUser.scoreId);
        } else if (o instanceof ScoreListItem) {
            return scoreId.equals(((ScoreListItem) o).getMid());
        } else if (o instanceof ScoreDetails) {
            return scoreId.equals(((ScoreDetails) o).getMid());
        } else if (o instanceof SearchScore) {
            return scoreId.equals(((SearchScore) o).getScoreId());
        }
        return super.equals(o);
    }

}
