/*
 * Holds one lesson row of a course as Gson reads it from a v3 reply. All fields are read-only and
 * are 0 or null when absent.
 */
package me.evtatia.app.model;

/**
 * A lesson of a teacher's course (v3). status 0–4 is its review state.
 */
public class LessonsEntity {

    private int id;
    private String name;
    private String cover_url;
    /**
     * A reply without status reads as 0.
     */
    private int status;
    private String video_url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover_url() {
        return cover_url;
    }

    public int getStatus() {
        return status;
    }

    public String getVideo_url() {
        return video_url;
    }
}
