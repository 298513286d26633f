/*
 * Holds one ranked entry's metadata as Gson-filled fields: identity strings, image and cloud asset
 * strings, labels, timestamps and counters stored as long, flag and sort fields, plus a song cover
 * and a part list. Apart from plain accessors, its only behavior is getGameMeta, which copies a
 * chosen subset of those fields into a new GuitarProInfor. Rank.canCache returns false whenever
 * this object is missing from a parsed Rank. Each accessor reads or writes one field directly,
 * with no checks and no derived values.
 */
package me.evtatia.app.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class RankScore implements Serializable {

    /**
     * The initializer makes true the default. Gson uses the implicit no-arg constructor, so when
     * the JSON omits can_play it stays true instead of falling back to false like the other
     * booleans.
     */
    private boolean can_play = true;
    /**
     * _id is not a constructor argument in getGameMeta; it is applied afterwards through
     * setCidValue.
     */
    private String _id;
    private long uid;
    /**
     * Array fields such as chord_stype and ranking are stored and returned by reference, so a
     * caller that edits the returned array changes this object too. A missing key leaves them
     * null.
     */
    private int[] chord_stype;
    private int pattern;
    private int v;
    private String desc;
    private String vote_desc;
    private String aids;
    /**
     * name, type, melody, mid, bgtsrc, thumb and the label fields feed getGameMeta, so renaming
     * one of these fields changes both the JSON key Gson matches and what the metadata receives.
     */
    private String name;
    private String mid;
    private int melody;
    private String backimg;
    private String backimg_new;
    private String backimg_list;
    /**
     * Each best flag has a separate int sort field, and nothing ties the two together;
     * best_hot_sort may be nonzero while best_hot is false.
     */
    private boolean best_hot;
    private int best_hot_sort;
    private boolean best_new;
    private int best_new_sort;

    /**
     * Declared as a concrete HashMap, so the setter accepts only HashMap instances, and Gson
     * builds a HashMap of string pairs from a JSON object.
     */
    private HashMap<String, String> bgt;
    private String bgtsrc;
    private String cloudbackimg;
    private String cloudbgt;
    private String cloudthumb;
    private int complete;
    private int convert;
    private int diff;
    /**
     * Time fields here and below are raw longs with no unit conversion in this class, and a
     * missing key reads as 0.
     */
    private long dtexpiretime;
    private long dtstarttime;
    private String error;
    private long expiretime;
    private String firstword;
    private String gpx;
    /**
     * hot and the weekly add counters are stored exactly as received. Nothing here recomputes
     * total_add from lastweek_add and thisweek_add, so the three can disagree when set separately.
     */
    private long hot;
    private String label1;
    private String label2;
    private String label4;
    private String label5;
    private long lastweek_add;
    private int nums;
    private String old_backimg;
    private int parts;
    private int permission;
    private String prize_url;
    private String share_url;
    private long starttime;
    private int state;
    private int term;
    private long thisweek_add;
    private String thumb;
    private long time;
    private long points;
    private long toppoints;
    private long total_add;
    private int type;
    private long updatetime;
    private long[] ranking;
    /**
     * song and partlist are the only nested model references, and both stay null when absent.
     */
    private SongCover song;
    private List<Part> partlist;
    private long play_count;
    private long plisten_count;
    private long pprac_count;
    private long pscore_count;
    private long psix_count;
    /**
     * tutorial is declared last, yet getGameMeta passes it between thumb and diff, so field order
     * says nothing about constructor order.
     */
    private int tutorial;

    public int getPattern() {
        return pattern;
    }

    public String getVote_desc() {
        return vote_desc;
    }

    public void setVote_desc(String vote_desc) {
        this.vote_desc = vote_desc;
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public int[] getChord_stype() {
        return chord_stype;
    }

    public void setChord_stype(int[] chord_stype) {
        this.chord_stype = chord_stype;
    }

    public String getAids() {
        return aids;
    }

    public void setAids(String aids) {
        this.aids = aids;
    }

    public int getMelody() {
        return melody;
    }

    public void setMelody(int melody) {
        this.melody = melody;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getBackimg() {
        return backimg;
    }

    public void setBackimg(String backimg) {
        this.backimg = backimg;
    }

    public String getBackimg_new() {
        return backimg_new;
    }

    public void setBackimg_new(String backimg_new) {
        this.backimg_new = backimg_new;
    }

    public String getBackimg_list() {
        return backimg_list;
    }

    public void setBackimg_list(String backimg_list) {
        this.backimg_list = backimg_list;
    }

    public boolean isBest_hot() {
        return best_hot;
    }

    public void setBest_hot(boolean best_hot) {
        this.best_hot = best_hot;
    }

    public int getBest_hot_sort() {
        return best_hot_sort;
    }

    public void setBest_hot_sort(int best_hot_sort) {
        this.best_hot_sort = best_hot_sort;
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

    public String getCloudbackimg() {
        return cloudbackimg;
    }

    public void setCloudbackimg(String cloudbackimg) {
        this.cloudbackimg = cloudbackimg;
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

    public long getDtexpiretime() {
        return dtexpiretime;
    }

    public void setDtexpiretime(long dtexpiretime) {
        this.dtexpiretime = dtexpiretime;
    }

    public long getDtstarttime() {
        return dtstarttime;
    }

    public void setDtstarttime(long dtstarttime) {
        this.dtstarttime = dtstarttime;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public long getExpiretime() {
        return expiretime;
    }

    public void setExpiretime(long expiretime) {
        this.expiretime = expiretime;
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

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNums() {
        return nums;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public String getOld_backimg() {
        return old_backimg;
    }

    public void setOld_backimg(String old_backimg) {
        this.old_backimg = old_backimg;
    }

    public List<Part> getPartlist() {
        return partlist;
    }

    /**
     * Stores the caller's list itself, and getGameMeta passes this same reference to the
     * GuitarProInfor constructor.
     */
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

    public String getPrize_url() {
        return prize_url;
    }

    public void setPrize_url(String prize_url) {
        this.prize_url = prize_url;
    }

    public long[] getRanking() {
        return ranking;
    }

    public void setRanking(long[] ranking) {
        this.ranking = ranking;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public SongCover getSong() {
        return song;
    }

    public void setSong(SongCover song) {
        this.song = song;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTerm() {
        return term;
    }

    public void setTerm(int term) {
        this.term = term;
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

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public long getPlay_count() {
        return play_count;
    }

    public void setPlay_count(long play_count) {
        this.play_count = play_count;
    }

    public long getPlisten_count() {
        return plisten_count;
    }

    public void setPlisten_count(long plisten_count) {
        this.plisten_count = plisten_count;
    }

    public long getPprac_count() {
        return pprac_count;
    }

    public void setPprac_count(long pprac_count) {
        this.pprac_count = pprac_count;
    }

    public long getPscore_count() {
        return pscore_count;
    }

    public void setPscore_count(long pscore_count) {
        this.pscore_count = pscore_count;
    }

    public long getPsix_count() {
        return psix_count;
    }

    public void setPsix_count(long psix_count) {
        this.psix_count = psix_count;
    }

    /**
     * Builds a fresh GuitarProInfor on each call from positional constructor arguments, then
     * chains setCidValue with _id and returns that call's result. Many arguments share a type: int
     * for type, melody, tutorial, diff and parts, and String for the labels. Swapping two of them
     * still compiles but feeds wrong values, so any change must follow the constructor's parameter
     * order. The literals -1 (third), null (between label2 and label4) and 0 (last) are the same
     * on every call. Fields such as uid, state, hot and the counters are not passed at all.
     */
    public GuitarProInfor getGameMeta() {
        return new GuitarProInfor(this.name, this.type, -1, this.melody, this.partlist, this.mid, this.bgtsrc,
                this.thumb, this.tutorial, this.diff, this.points, this.toppoints,
                this.label1, this.label2, null, this.label4, this.label5, this.chord_stype,
                this.aids, this.parts, 0).setCidValue(_id);
    }

    public int getTutorial() {
        return tutorial;
    }

    public void setTutorial(int tutorial) {
        this.tutorial = tutorial;
    }
}
