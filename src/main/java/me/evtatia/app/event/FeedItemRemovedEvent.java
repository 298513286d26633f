/*
 * Bus event carrying an id, a success flag and an isFavorite flag, tagged with its full class name
 * so BusMessager receivers can list that name in their filter.
 */
package me.evtatia.app.event;

public class FeedItemRemovedEvent extends BusEvent {
    private String id;
    private boolean success;
    private boolean isFavorite;

    public FeedItemRemovedEvent(String id, boolean success,boolean isFavorite) {
        this.id = id;
        this.success = success;
        this.isFavorite = isFavorite;
        this.type = "me.evtatia.app.event.FeedItemRemovedEvent";
    }

    public String getId() {
        return id;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFavorite() {
        return isFavorite;
    }
}
