/*
 * Holds one recommended song as Gson reads it; it is read-only, hot is a long, and label2 and
 * label3 are kept as given.
 */
package me.evtatia.app.model;

/**
 * A recommended song.
 */
public class Recommend {

    private String thumb;
    private String name;
    private String singer;
    private long hot;
    private String label2;
    private String label3;

    public String getThumb() {
        return thumb;
    }

    public String getName() {
        return name;
    }

    public String getSinger() {
        return singer;
    }

    public long getHot() {
        return hot;
    }

    public String getLabel2() {
        return label2;
    }

    public String getLabel3() {
        return label3;
    }
}
