/*
 * Wraps the single CourseDetails that CourseDetails.parse reads inside Base.
 */
package me.evtatia.app.model;

public class DataCourse {

    private CourseDetails course;

    public CourseDetails getCourse() {
        return course;
    }

    public void setCourse(CourseDetails course) {
        this.course = course;
    }
}
