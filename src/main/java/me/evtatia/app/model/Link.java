/*
 * Holds a feed link as Gson reads it; Serializable lets it travel in an Intent or Bundle extra.
 * pic is read but has no accessor.
 */
package me.evtatia.app.model;

import java.io.Serializable;

/**
 * A link carried by a feed: where it goes and how it is titled.
 */
public class Link implements Serializable {

    private String href;
    private String title;
    private String sinfo;
    private String pic;

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }

    public String getSinfo() {
        return sinfo;
    }
}
