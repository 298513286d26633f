/*
 * Holds one search-result row as Gson fills it from a reply; the getters only read, and nothing
 * here sets the fields. A default Gson matches reply keys to field names as written, so the
 * underscored names type_text and is_favor are the keys themselves.
 */
package me.evtatia.app.model;

/**
 * A search hit: a course (type 0) or a score; type_text is the label shown on the row.
 */
public class SearchScore {

    private String scoreId;
    private String scoreName;
    private String singer;
    private String imageUrl;
    private String label1;
    private String label2;
    private String label3;
    private String label4;
    /**
     * A key missing from the reply leaves the primitives here at 0 and is_favor at false.
     */
    private int parts;
    private long hot;
    private long time;
    private int type;
    private String type_text;
    private boolean is_favor;

    public String getScoreId() {
        return scoreId;
    }

    public String getScoreName() {
        return scoreName;
    }

    public String getSinger() {
        return singer;
    }

    public String getImageUrl() {
        return imageUrl;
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

    public int getParts() {
        return parts;
    }

    public long getHot() {
        return hot;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getType_text() {
        return type_text;
    }

    /**
     * The getter keeps the field's own name; it is false when the reply does not mark the row as a
     * favourite.
     */
    public boolean is_favor() {
        return is_favor;
    }
}
