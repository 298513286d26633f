/*
 * Carries the v3 envelope as Gson fills it. Only data and paging have accessors, and paging is
 * null when the reply has none.
 */
package me.evtatia.app.model;

/**
 * Reply envelope of the v3 backend: {"error":0,"message":…,"data":…,"paging":{…}}.
 */
public class NewBaseModel<T> {

    private int error;
    private String message;
    private T data;
    private Paging paging;

    public T getData() {
        return data;
    }

    public Paging getPaging() {
        return paging;
    }

    /**
     * The paging block of a v3 reply; last_id "-1" marks the last page.
     */
    public static class Paging {
        private int size;
        private int page;
        private int total;
        /**
         * last_id is a string, so the end-of-list check compares text rather than a number.
         */
        private String last_id;

        public String getLast_id() {
            return last_id;
        }
    }
}
