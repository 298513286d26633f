/*
 * Serializable course model whose fields Gson fills by matching their names to JSON keys, read
 * through parse as a Base wrapping a DataCourse. getGameMeta copies selected fields into a new
 * GuitarProInfor for a given level. Equality goes by _id and also accepts a CourseUser with the
 * same course id, which is why hashCode gives every instance one value.
 */
package me.evtatia.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class CourseDetails implements Serializable {


    /**
     * Passes level -1 when no level is given.
     */
    public GuitarProInfor getGameMeta() {
        return getGameMeta(-1);
    }

    /**
     * Each call builds a new GuitarProInfor; arguments are positional and several neighbours share
     * a type (the label strings, the two point counts), so a reordering still compiles and must
     * match the GuitarProInfor constructor exactly.
     */
    public GuitarProInfor getGameMeta(int level) {
        return new GuitarProInfor(name, type, level, -1, partlist,
                _id, bgtsrc, thumb, tutorial, diff, points, toppoints,label1,label2,label3,null,label5, null, null, parts, 0);
    }

    /**
     * The key equals compares; equals calls methods on it, so it must be non-null before instances
     * are compared.
     */
    private String _id;

    private long uid;

    private String name;

    private String gpx;

    /**
     * Gson reads a JSON object of string values into this map; schedule is read the same way.
     */
    private HashMap<String, String> bgt;

    private SongCover song;

    private String bgtsrc;

    private int tutorial;

    private int parts;

    private long hot;

    private int sort;

    private int diff;

    private HashMap<String, String> schedule;

    private List<Part> partlist;

    private int state;

    private long time;

    private long updatetime;

    private long total_add;

    private long thisweek_add;

    private long lastweek_add;

    private String desc;

    private String thumb;

    private int convert;

    private String firstword;
    private String error;

    private long points;

    private long toppoints;

    private String label1;

    private String label2;

    private String label3;

    private String label5;

    private String cloudbgt;

    private int permission;

    private String cloudthumb;

    /**
     * Booleans and numbers missing from the JSON keep their defaults, false and 0.
     */
    private boolean can_play;
    private boolean is_favor;
    private int type;

    /**
     * The anonymous TypeToken subclass keeps the full generic type Base<DataCourse> at runtime for
     * Gson; a null or empty string gives null, and malformed JSON makes Gson throw.
     */
    public static Base<DataCourse> parse(String result){
        return new Gson().fromJson(result, new TypeToken<Base<DataCourse>>() {
        }.getType());
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String id) {
        this._id = id;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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

    public String getLabel3() {
        return label3;
    }

    public void setLabel3(String label3) {
        this.label3 = label3;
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

    public int getParts() {
        return parts;
    }

    public void setParts(int parts) {
        this.parts = parts;
    }

    public List<Part> getPartlist() {
        return partlist;
    }

    public void setPartlist(List<Part> partlist) {
        this.partlist = partlist;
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

    public SongCover getSong() {
        return song;
    }

    public void setSong(SongCover song) {
        this.song = song;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getThisweek_add() {
        return thisweek_add;
    }

    public void setThisweek_add(long thisweek_add) {
        this.thisweek_add = thisweek_add;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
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

    public void setPoints(long points) {
        this.points = points;
    }

    public long getToppoints() {
        return toppoints;
    }

    public void setToppoints(long toppoints) {
        this.toppoints = toppoints;
    }

    public long getTotal_add() {
        return total_add;
    }

    public void setTotal_add(long total_add) {
        this.total_add = total_add;
    }

    public int getTutorial() {
        return tutorial;
    }

    public void setTutorial(int tutorial) {
        this.tutorial = tutorial;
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

    @Override
    public int hashCode() {
        // Constant hash: equality is decided by equals(), which also matches CourseUser.
        return 1506191746;
    }

    /**
     * A CourseUser matches when its course id equals this _id, another CourseDetails when the _id
     * values match; e.g. two courses parsed separately with the same _id are equal and, with the
     * shared hash, count as one in a HashSet.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CourseUser)
            return _id.equals(((CourseUser) o).getCourseId());
        else if(o instanceof CourseDetails)
            return _id.equals(((CourseDetails) o)._id);
		// Any other object falls back to Object.equals, which is reference identity.
		return super.equals(o);
    }

}
