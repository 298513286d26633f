/*
 * Gson-filled, read-only ad record. Its natural order uses index alone, so sorting a list of ads
 * puts them in ascending index order.
 */
package me.evtatia.app.model;

/**
 * One advertisement of the start reply (start, slide, banner or embed): its picture, link and
 * texts, how long it shows (delay, seconds), the codes reported back when it is shown, and for
 * ads mixed into a feed list the position (index; negative = a random one of the first ten).
 * Ads sort by index.
 */
public class AdvertisementType implements Comparable<AdvertisementType> {

    private String id;
    private String href;
    private String pic;
    private String title;
    private String sinfo;
    private long delay;
    private int[] code;
    private int index;

    public String getId() {
        return id;
    }

    public String getHref() {
        return href;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getSinfo() {
        return sinfo;
    }

    public long getDelay() {
        return delay;
    }

    public int[] getCode() {
        return code;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int compareTo(AdvertisementType another) {
        // Integer.compare avoids the overflow a subtraction could hit. For example, indexes 5, -1
        // and 0 sort as -1, 0, 5, so negative indexes come first.
        return Integer.compare(index, another.index);
    }
}
