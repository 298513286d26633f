/*
 * Holds the detail record of one score as a serializable bean whose fields are exposed almost
 * entirely through plain getters and setters. Only two members carry logic. getGameMeta copies a
 * chosen subset of the fields, plus fixed values, into a new GuitarProInfor on each call. equals
 * decides identity from the mid key first, then the _id key, then object identity. Instances also
 * compare against SearchScore objects through getScoreId, so mid or _id and a search result's id
 * are treated as one key space.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Because the class implements Serializable, every non-transient field is written with the object,
 * including song, bgt, partlist and schedule. Any field type added here must itself be
 * serializable for that to succeed.
 */
public class ScoreDetails implements Serializable {
    // 吉他谱唯一标识
    private String mid, firstword, name, desc, label1, label2, label3, label4, label5, bgtsrc, thumb, cloudthumb, singer, _id, error, uid, gpx, aids, cloudbgt;
    /**
     * chord_stype is the only array in this list, declared with the brackets after the name. It is
     * stored and returned as the same reference, and getGameMeta passes that same array along.
     */
    private int points, toppoints, chord_stype[], parts, recommend, convert, instrument, state, hot, diff, play_count, pprac_count, pscore_count, plisten_count, psix_count, permission, sort, type, thisweek_add, best_new_sort, best_hot_sort, complete, total_add, string_type;
    private long time, updatetime, lastweek_add;
    /**
     * song may be null; getGameMeta checks it before reading the melody and substitutes -1.
     */
    private SongMode song;
    private Map<String, String> bgt;
    private List<Part> partlist;
    private boolean best_hot, can_play,   best_new, is_favor;

    /**
     * schedule is typed as HashMap while bgt is typed as Map, so setSchedule accepts only a
     * HashMap but setBgt takes any Map implementation.
     */
    private HashMap<String, String> schedule;


    public int getInstrument() {
        return instrument;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCloudbgt() {
        return cloudbgt;
    }

    public void setCloudbgt(String cloudbgt) {
        this.cloudbgt = cloudbgt;
    }

    public String getAids() {
        return aids;
    }

    public void setAids(String aids) {
        this.aids = aids;
    }

    public long getLastweek_add() {
        return lastweek_add;
    }

    public void setLastweek_add(long lastweek_add) {
        this.lastweek_add = lastweek_add;
    }

    public int getString_type() {
        return string_type;
    }

    public void setString_type(int string_type) {
        this.string_type = string_type;
    }

    public String getCloudthumb() {
        return cloudthumb;
    }

    public void setCloudthumb(String cloudthumb) {
        this.cloudthumb = cloudthumb;
    }

    /**
     * Returns the stored array itself rather than a copy, so writes into the result change this
     * object.
     */
    public int[] getChord_stype() {
        return chord_stype;
    }

    public void setChord_stype(int[] chord_stype) {
        this.chord_stype = chord_stype;
    }

    public int getDiff() {
        return diff;
    }

    public void setDiff(int diff) {
        this.diff = diff;
    }

    public int getPlisten_count() {
        return plisten_count;
    }

    public void setPlisten_count(int plisten_count) {
        this.plisten_count = plisten_count;
    }

    public int getBest_hot_sort() {
        return best_hot_sort;
    }

    public void setBest_hot_sort(int best_hot_sort) {
        this.best_hot_sort = best_hot_sort;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public boolean isBest_hot() {
        return best_hot;
    }

    public void setBest_hot(boolean best_hot) {
        this.best_hot = best_hot;
    }

    public int getTotal_add() {
        return total_add;
    }

    public void setTotal_add(int total_add) {
        this.total_add = total_add;
    }

    public boolean isBest_new() {
        return best_new;
    }

    public void setBest_new(boolean best_new) {
        this.best_new = best_new;
    }

    public SongMode getSong() {
        return song;
    }

    public void setSong(SongMode song) {
        this.song = song;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getParts() {
        return parts;
    }

    public void setParts(int parts) {
        this.parts = parts;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    /**
     * Returns the stored list itself; getGameMeta hands this same list to GuitarProInfor.
     */
    public List<Part> getPartlist() {
        return partlist;
    }

    public void setPartlist(List<Part> partlist) {
        this.partlist = partlist;
    }

    public String getBgtsrc() {
        return bgtsrc;
    }

    public void setBgtsrc(String bgtsrc) {
        this.bgtsrc = bgtsrc;
    }

    public String getFirstword() {
        return firstword;
    }

    public void setFirstword(String firstword) {
        this.firstword = firstword;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Named after the field as it stands, without an added is prefix, unlike isBest_hot and
     * isCan_play.
     */
    public boolean is_favor() {
        return is_favor;
    }

    public void setIs_favor(boolean is_favor) {
        this.is_favor = is_favor;
    }

    public int getPsix_count() {
        return psix_count;
    }

    public void setPsix_count(int psix_count) {
        this.psix_count = psix_count;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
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

    public String getLabel3() {
        return label3;
    }

    public void setLabel3(String label3) {
        this.label3 = label3;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getLabel4() {
        return label4;
    }

    public void setLabel4(String label4) {
        this.label4 = label4;
    }

    public String getLabel5() {
        return label5;
    }

    public void setLabel5(String label5) {
        this.label5 = label5;
    }

    public int getPlay_count() {
        return play_count;
    }

    public void setPlay_count(int play_count) {
        this.play_count = play_count;
    }

    public int getPscore_count() {
        return pscore_count;
    }

    public void setPscore_count(int pscore_count) {
        this.pscore_count = pscore_count;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBest_new_sort() {
        return best_new_sort;
    }

    public void setBest_new_sort(int best_new_sort) {
        this.best_new_sort = best_new_sort;
    }

    public boolean isCan_play() {
        return can_play;
    }

    public void setCan_play(boolean can_play) {
        this.can_play = can_play;
    }

    public int getThisweek_add() {
        return thisweek_add;
    }

    public void setThisweek_add(int thisweek_add) {
        this.thisweek_add = thisweek_add;
    }

    public int getPprac_count() {
        return pprac_count;
    }

    public void setPprac_count(int pprac_count) {
        this.pprac_count = pprac_count;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public Map<String, String> getBgt() {
        return bgt;
    }

    public void setBgt(Map<String, String> bgt) {
        this.bgt = bgt;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getToppoints() {
        return toppoints;
    }

    public void setToppoints(int toppoints) {
        this.toppoints = toppoints;
    }

    public String get_id() {
        return _id;
    }

    /**
     * The parameter is named id but assigns _id, which is the value equals compares when mid is
     * empty.
     */
    public void set_id(String id) {
        this._id = id;
    }

    public int getConvert() {
        return convert;
    }

    public void setConvert(int convert) {
        this.convert = convert;
    }

    public String getGpx() {
        return gpx;
    }

    public void setGpx(String gpx) {
        this.gpx = gpx;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public HashMap<String, String> getSchedule() {
        return schedule;
    }

    public void setSchedule(HashMap<String, String> schedule) {
        this.schedule = schedule;
    }

    /**
     * Builds a fresh GuitarProInfor on every call from the current field values. Primitive values
     * changed later on this object do not reach an instance already returned, while partlist and
     * chord_stype are passed by reference. The third argument is always -1 and the ninth always 0.
     * The fourth is song.getMelody() when song is set and -1 otherwise. For example, with song
     * null, diff 3 and points 80, the result gets -1 in the melody slot and 3 and 80 in the diff
     * and points slots.
     */
    public GuitarProInfor getGameMeta() {
        return new GuitarProInfor(name, type, -1, song != null ? song.getMelody() : -1, partlist, _id, bgtsrc, thumb, 0, diff, points, toppoints, label1, label2, label3, label4, label5, chord_stype, aids, parts, instrument);
    }

    /**
     * Compares by mid when mid is non-empty, otherwise by _id when that is non-empty, otherwise by
     * identity. Against another ScoreDetails, that object's same-named field is used; against a
     * SearchScore, its getScoreId() is used. Example: this.mid "a" equals another ScoreDetails
     * with mid "a" even if their _id values differ. With this.mid empty and _id "b", a SearchScore
     * whose getScoreId() returns "b" is equal.
     */
    @Override
    public boolean equals(Object o) {
        if (TextUtils.isEmpty(mid)) {
            if (TextUtils.isEmpty(_id)) {
                // With neither key present, only the very same instance is equal.
                return super.equals(o);
            } else {
                if (o instanceof ScoreDetails) {
                    return _id.equals(((ScoreDetails) o)._id);
                } else if (o instanceof SearchScore) {
                    return _id.equals(((SearchScore) o).getScoreId());
                }
            }
        } else {
            if (o instanceof ScoreDetails) {
                // When this mid is set, the other object's mid is compared even if that one is
                // empty and only its _id is filled, so such a pair is not equal.
                return mid.equals(((ScoreDetails) o).mid);
            } else if (o instanceof SearchScore) {
                return mid.equals(((SearchScore) o).getScoreId());
            }
        }
        // Reached when o is neither a ScoreDetails nor a SearchScore, including null, which gives
        // an identity comparison.
        return super.equals(o);
    }
}
