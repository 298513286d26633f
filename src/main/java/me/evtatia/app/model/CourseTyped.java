/*
 * Course list item parsed by Gson from a Base wrapping a JSON array, carrying ids, names, image
 * URL, labels and counters. Identity goes by courseId and also accepts a CourseUser with the same
 * course id, so hashCode gives every instance one value and the equals checks decide.
 */
package me.evtatia.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class CourseTyped implements Serializable {

    /**
     * array data
     */
    public static Base<List<CourseTyped>> parse(String result) {
        // The TypeToken subclass keeps Base<List<CourseTyped>> for Gson at runtime; a null or
        // empty string gives null, and malformed JSON makes Gson throw.
        return new Gson().fromJson(result,
                new TypeToken<Base<List<CourseTyped>>>() {
                }.getType());
    }

    private String courseId;
    /**
     * hot and sort are strings here, while CourseDetails holds them as numbers, so numeric use
     * needs parsing.
     */
    private String hot;

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    private long rushs;
    private String sort;
    private int parts;
    private String imageUrl;
    private String courseName;
    private int pictureContent;
    private String src;
    private String label1;
    private String label2;
    private String label3;
    private boolean is_favor;
    private int recommend;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }


    public String getHot() {
        return hot;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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

    public int getParts() {
        return parts;
    }

    public void setParts(int parts) {
        this.parts = parts;
    }

    public int getPictureContent() {
        return pictureContent;
    }

    public void setPictureContent(int pictureContent) {
        this.pictureContent = pictureContent;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }


    public long getRushs() {
        return rushs;
    }

    public void setRushs(long rushs) {
        this.rushs = rushs;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public boolean is_favor() {
        return is_favor;
    }

    public void setIs_favor(boolean is_favor) {
        this.is_favor = is_favor;
    }

    @Override
    public int hashCode() {
        // Constant hash: equality is decided by equals(), which also matches CourseUser.
        return 1506191746;
    }

    /**
     * Matches a CourseUser by its course id or another CourseTyped by courseId; both calls run on
     * courseId, so it must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CourseUser)
            return courseId.equals(((CourseUser) o).getCourseId());
        else if(o instanceof CourseTyped)
            return courseId.equals(((CourseTyped) o).courseId);
        // Other objects fall back to reference identity.
        return super.equals(o);
    }

}
