/*
 * Holds one album entry as Gson reads it from a reply. There are no setters, so every value comes
 * from the parsed JSON, and a key the reply leaves out keeps its Java default.
 */
package me.evtatia.app.model;

/**
 * One entry of an album section. id_type says what id opens: -1 a web page (id is its URL),
 * 0 a course and 1 a song (detail screen), 2–8 a feed of that type. is_unlocked false shows the lock.
 */
public class AlbumItem {

    private String id;
    /**
     * A reply without id_type reads as 0, so the entry opens as a course.
     */
    private int id_type;
    private String name;
    private String pic;
    private String author;
    private String desc;
    private String diff;
    private String label;
    private long hot;
    private String level;
    private int score;
    private boolean has_pass;
    /**
     * When the reply leaves this out it stays false, so the entry shows the lock.
     */
    private boolean is_unlocked;

    public String getId() {
        return id;
    }

    public int getId_type() {
        return id_type;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getAuthor() {
        return author;
    }

    public String getDesc() {
        return desc;
    }

    public String getDiff() {
        return diff;
    }

    public String getLabel() {
        return label;
    }

    public long getHot() {
        return hot;
    }

    public String getLevel() {
        return level;
    }

    public int getScore() {
        return score;
    }

    public boolean isHas_pass() {
        return has_pass;
    }

    public boolean is_unlocked() {
        return is_unlocked;
    }
}
