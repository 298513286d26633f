/*
 * Bus event carrying an isPlaying flag, typed by its class name.
 */
package me.evtatia.app.event;

public class McPlayerEvent extends BusEvent {
    public boolean isPlaying;

    public McPlayerEvent(boolean isPlaying){
        this.isPlaying = isPlaying;
        type = McPlayerEvent.class.getName();
    }
}
