/*
 * Gson fills these fields by name. A reply without result reads as 0, which does not count as
 * success.
 */
package me.evtatia.app.model;

/**
 * Reply envelope of the v1/v2 backend: {"result":1,"desc":"…","data":…,"last_id":"…"}. result 1 is
 * success; last_id "0" or ":" marks the last page. Subclassed by replies that carry more fields
 * beside the payload (OpusWrapper, CommentList, BaseList).
 */
public class Base<T> {

    private int result;
    private String desc;
    private T data;
    private String last_id;

    public int getResult() {
        return result;
    }

    public String getDesc() {
        return desc;
    }

    public T getData() {
        return data;
    }

    /**
     * This is the only setter, so data can be replaced after parsing while the other fields stay
     * as read.
     */
    public void setData(T data) {
        this.data = data;
    }

    public String getLast_id() {
        return last_id;
    }
}
