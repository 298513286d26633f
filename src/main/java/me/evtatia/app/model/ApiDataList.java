/*
 * Holds one page of a generic list and the cursor for the next page; either is null when the
 * payload leaves it out.
 */
package me.evtatia.app.model;

import java.util.List;

/**
 * A paged list inside an APIData payload: {"list":[…],"last_id":"…"}.
 */
public class ApiDataList<T> {

    private List<T> list;
    private String last_id;

    public List<T> getList() {
        return list;
    }

    public String getLast_id() {
        return last_id;
    }
}
