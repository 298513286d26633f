/*
 * Plain holder grouping a song's SongDetails, a list of SongUser entries and a CourseDetails; this
 * class sets none of them, so unset ones read as null.
 */
package me.evtatia.app.model;

import java.util.List;

public class BaseOthers {

    private SongDetails score;

    private List<SongUser> scores;

    private CourseDetails course;

    public SongDetails getScore() {
        return score;
    }

    public void setScore(SongDetails score) {
        this.score = score;
    }

    public CourseDetails getCourse() {
        return course;
    }

    public void setCourse(CourseDetails course) {
        this.course = course;
    }

    public List<SongUser> getScores() {
        return scores;
    }

    public void setScores(List<SongUser> scores) {
        this.scores = scores;
    }
}
