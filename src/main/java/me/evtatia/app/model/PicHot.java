/*
 * Holds a banner or hot picture as parsed: thumb and pic are two image addresses, and type plus
 * href say where a tap goes. Being Serializable, it can be passed in an Intent extra.
 */
package me.evtatia.app.model;

import java.io.Serializable;

/**
 * A picture of a banner or of the hot pictures, with where a tap leads (type and href).
 */
public class PicHot implements Serializable {

    private int type;
    private String thumb;
    private String pic;
    private String title;
    private String href;

    public int getType() {
        return type;
    }

    public String getThumb() {
        return thumb;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getHref() {
        return href;
    }
}
