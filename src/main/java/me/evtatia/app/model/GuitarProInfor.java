/*
 * Serializable record of one item's metadata, including its name, type, indices, part list,
 * download and thumbnail URLs, difficulty, points, five labels and chord settings. It is filled
 * either all at once through the 21-argument constructor or piecemeal through the no-argument
 * constructor and setters. Nothing is computed: every method reads or writes one field.
 * setCidValue returns the object so it can be chained after construction. Fields the full
 * constructor does not take (cid, track, tracks, fromNet) keep their defaults until set.
 */
package me.evtatia.app.model;

import java.io.Serializable;
import java.util.List;

public class GuitarProInfor implements Serializable {

    public int getInstrument() {
        return instrument;
    }

    public String getAids() {
        return aids;
    }

    public void setAids(String aids) {
        this.aids = aids;
    }

    /**
     * Leaves every field at its default (null, 0 or false) for filling through setters.
     */
    public GuitarProInfor() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored array itself, and the setter keeps the caller's array, so changes to its
     * elements on either side show up in this object.
     */
    public int[] getChord_stype() {
        return chord_stype;
    }

    public void setChord_stype(int[] chord_stype) {
        this.chord_stype = chord_stype;
    }

    /**
     * parts and instrument have no setters, so in this class only the full constructor assigns
     * them.
     */
    public int getParts() {
        return parts;
    }

    /**
     * type, index and melody are adjacent int parameters, and the signature places index before
     * melody, so a swapped call still compiles and silently mixes the values.
     */
    public GuitarProInfor(String name, int type, int index, int melody, List<Part> partlist, String mid, String proUrl, String thumb_file, int tutorial,
                          int diff, long points, long toppoints,

                          String label1,
                          String label2,
                          String label3,
                          String label4,
                          String label5,
                          int[] chord_stype, String aids, int parts, int instrument) {
        this.points = points;
        this.toppoints = toppoints;
        this.name = name;
        this.type = type;
        this.melody = melody;
        this.index = index;
        this.partlist = partlist;
        this.mid = mid;
        this.proUrl = proUrl;
        this.thumb_file = thumb_file;
        this.tutorial = tutorial;
        this.diff = diff;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.label5 = label5;
        this.chord_stype = chord_stype;
        this.aids = aids;
        this.parts = parts;
        this.instrument = instrument;
    }

    private String name;
    private int type;
    private int instrument;
    private int[] chord_stype;
    private int parts;
    private int melody;
    private int index;
    private List<Part> partlist;
    private String mid;
    private String cid;
    private String proUrl;
    private String thumb_file;
    private int tutorial;
    private int diff;
    private long points;
    private long toppoints;
    private String label1;
    private String label2;
    private String label3;
    private String label4;
    private String label5;
    /**
     * track and tracks are separate fields; no code here relates one to the other or keeps them
     * consistent.
     */
    private int track;

    private int tracks;

    private String aids;

    public int getTracks() {
        return tracks;
    }

    public void setTracks(int tracks) {
        this.tracks = tracks;
    }

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    /**
     * Defaults to false and is changed only by setFromNet; no constructor sets it.
     */
    private boolean fromNet;

    public boolean isFromNet() {
        return fromNet;
    }

    public void setFromNet(boolean fromNet) {
        this.fromNet = fromNet;
    }

    public int getMelody() {
        return melody;
    }

    public void setMelody(int melody) {
        this.melody = melody;
    }

    /**
     * Writes the same field as setCid but returns this, e.g. new
     * GuitarProInfor(...).setCidValue(cid) builds and tags an object in one expression.
     */
    public GuitarProInfor setCidValue(String cid) {
        this.cid = cid;
        return this;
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

    public void setType(int type) {
        this.type = type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPartlist(List<Part> partlist) {
        this.partlist = partlist;
    }

    public void setProUrl(String proUrl) {
        this.proUrl = proUrl;
    }

    public void setThumb_file(String thumb_file) {
        this.thumb_file = thumb_file;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setLabel1(String label1) {
        this.label1 = label1;
    }

    public void setLabel2(String label2) {
        this.label2 = label2;
    }

    public void setLabel3(String label3) {
        this.label3 = label3;
    }

    public void setLabel4(String label4) {
        this.label4 = label4;
    }

    public void setLabel5(String label5) {
        this.label5 = label5;
    }

    public void setTutorial(int tutorial) {
        this.tutorial = tutorial;
    }

    public void setDiff(int diff) {
        this.diff = diff;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public List<Part> getPartlist() {
        return partlist;
    }

    public String getProUrl() {
        return proUrl;
    }

    public String getThumb_file() {
        return thumb_file;
    }

    public String getMid() {
        return mid;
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

    public String getLabel5() {
        return label5;
    }

    public int getTutorial() {
        return tutorial;
    }

    public int getDiff() {
        return diff;
    }

    public String getCid() {
        return cid;
    }
}
