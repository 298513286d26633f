/*
 * Describes one song score as delivered in JSON: ids, labels, play counters, the list of parts,
 * cover data and flags. Gson fills the fields by name through parse, which expects the song
 * wrapped as Base<DataScore<SongDetails>>. getGameMeta repackages some of the fields into a
 * GuitarProInfor. equals treats a SongDetails as equal to another SongDetails or to a SongUser
 * that carries the same score id, and hashCode is held constant to stay consistent with that.
 */
package me.evtatia.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Java serialization of an instance also writes the partlist elements, the SongCover and both
 * maps, so Part and SongCover must be serializable for it to succeed.
 */
public class SongDetails implements Serializable {
    /**
     * The key for equals; it must be non-null before equals compares against a SongDetails or a
     * SongUser, because it is dereferenced there.
     */
    private String _id;
    private boolean best_new;
    private int best_new_sort;
    /**
     * bgt and schedule are read as plain string-to-string maps from JSON objects; when the key is
     * absent they stay null.
     */
    private HashMap<String, String> bgt;
    private String bgtsrc;
    private boolean can_play;
    private String cloudbgt;
    private String cloudthumb;
    private int convert;
    private int diff;
    private String error;
    private String firstword;
    private String gpx;
    private long hot;

    private boolean is_favor;
    private String label1;
    private String label2;
    private String label4;
    private String label5;

    /**
     * lastweek_add, thisweek_add, total_add and hot are longs that stay 0 when the JSON omits
     * them.
     */
    private long lastweek_add;
    private String name; // music title
    private List<Part> partlist; // music parts
    /**
     * Read separately from partlist; nothing here checks it against the size of that list.
     */
    private int parts;
    private int permission;

    private HashMap<String, String> schedule;

    private String singer; // singer name
    private SongCover song;
    private int state;
    private long thisweek_add;
    private String thumb; // thumb url
    private long time;
    private long points;
    private long toppoints;
    private long total_add;
    private int type;
    private long uid;
    private long updatetime;
    private int tutorial;

    /**
     * Builds a new GuitarProInfor on every call from the current fields: name, type, partlist,
     * _id, bgtsrc, thumb, tutorial, diff, points, toppoints, four labels and parts. It puts -1 in
     * the third and fourth places, null in the 15th, 18th and 19th, and 0 last. Values are read at
     * call time, so call it after the fields are filled.
     */
    public GuitarProInfor getGameMeta() {
        return new GuitarProInfor(name, type, -1, -1, partlist, _id, bgtsrc, thumb, tutorial, diff,
                points, toppoints, label1, label2, null, label4, label5, null, null, parts, 0);
    }

    /**
     * The anonymous TypeToken subclass records the full generic type, so Gson builds DataScore and
     * SongDetails objects instead of untyped maps. The song sits inside that two-level wrapper,
     * not at the JSON root.
     */
    public static Base<DataScore<SongDetails>> parse(String jsData) {
        Gson gson = new Gson();
        return gson.fromJson(jsData, new TypeToken<Base<DataScore<SongDetails>>>() {
        }.getType());
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public boolean isBest_new() {
        return best_new;
    }

    public void setBest_new(boolean best_new) {
        this.best_new = best_new;
    }

    public int getBest_new_sort() {
        return best_new_sort;
    }

    public void setBest_new_sort(int best_new_sort) {
        this.best_new_sort = best_new_sort;
    }

    public HashMap<String, String> getBgt() {
        return bgt;
    }

    public void setBgt(HashMap<String, String> bgt) {
        this.bgt = bgt;
    }

    public String getBgtsrc() {
        return bgtsrc;
    }

    public void setBgtsrc(String bgtsrc) {
        this.bgtsrc = bgtsrc;
    }

    public boolean isCan_play() {
        return can_play;
    }

    public void setCan_play(boolean can_play) {
        this.can_play = can_play;
    }

    public String getCloudbgt() {
        return cloudbgt;
    }

    public void setCloudbgt(String cloudbgt) {
        this.cloudbgt = cloudbgt;
    }

    public String getCloudthumb() {
        return cloudthumb;
    }

    public void setCloudthumb(String cloudthumb) {
        this.cloudthumb = cloudthumb;
    }

    public int getConvert() {
        return convert;
    }

    public void setConvert(int convert) {
        this.convert = convert;
    }

    public int getDiff() {
        return diff;
    }

    public void setDiff(int diff) {
        this.diff = diff;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getFirstword() {
        return firstword;
    }

    public void setFirstword(String firstword) {
        this.firstword = firstword;
    }

    public String getGpx() {
        return gpx;
    }

    public void setGpx(String gpx) {
        this.gpx = gpx;
    }

    public long getHot() {
        return hot;
    }

    public void setHot(long hot) {
        this.hot = hot;
    }

    public boolean is_favor() {
        return is_favor;
    }

    public void setIs_favor(boolean is_favor) {
        this.is_favor = is_favor;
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

    public String getLabel5() {
        return label5;
    }

    public void setLabel5(String label5) {
        this.label5 = label5;
    }

    public long getLastweek_add() {
        return lastweek_add;
    }

    public void setLastweek_add(long lastweek_add) {
        this.lastweek_add = lastweek_add;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Part> getPartlist() {
        return partlist;
    }

    public void setPartlist(List<Part> partlist) {
        this.partlist = partlist;
    }

    public int getParts() {
        return parts;
    }

    public void setParts(int parts) {
        this.parts = parts;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public HashMap<String, String> getSchedule() {
        return schedule;
    }

    public void setSchedule(HashMap<String, String> schedule) {
        this.schedule = schedule;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public SongCover getSong() {
        return song;
    }

    public void setSong(SongCover song) {
        this.song = song;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getThisweek_add() {
        return thisweek_add;
    }

    public void setThisweek_add(long thisweek_add) {
        this.thisweek_add = thisweek_add;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long jiesuan_points) {
        this.points = jiesuan_points;
    }

    public long getToppoints() {
        return toppoints;
    }

    public void setToppoints(long top_points) {
        this.toppoints = top_points;
    }

    public long getTotal_add() {
        return total_add;
    }

    public void setTotal_add(long total_add) {
        this.total_add = total_add;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * Every instance returns the same value, so any two objects that equals matches also hash
     * equal, whether they matched by _id or against a SongUser. In a HashMap or HashSet all
     * instances fall into one bucket, and lookups come down to equals checks.
     */
    @Override
    public int hashCode() {
        return 1506191746;
    }

    /**
     * Compares _id with a SongUser's getScoreId() or with another SongDetails' _id; for example,
     * two instances read from different responses that both have _id "a1" are equal. Any other
     * type falls back to Object identity through super.equals, so a plain String id never matches.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SongUser) {
            SongUser songUser = (SongUser) o;
            return _id.equals(songUser.getScoreId());
        }

        if (o instanceof SongDetails) {
            SongDetails songDetails = (SongDetails) o;
            return _id.equals(songDetails._id);

        }

        return super.equals(o);
    }

    /**
     * Passed as the ninth argument in getGameMeta.
     */
    public int getTutorial() {
        return tutorial;
    }

    public void setTutorial(int tutorial) {
        this.tutorial = tutorial;
    }
}
