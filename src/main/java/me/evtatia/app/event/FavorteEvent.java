/*
 * Bus event with no payload, typed by its own class name.
 */
package me.evtatia.app.event;

/**
 * @ClassName: FavorteEvent
 */
public class FavorteEvent extends BusEvent {

    public FavorteEvent() {
        type = FavorteEvent.class.getName();
    }
}
