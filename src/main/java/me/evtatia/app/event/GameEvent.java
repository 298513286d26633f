/*
 * Bus event carrying one access flag, tagged with its class name for BusMessager filters.
 */
package me.evtatia.app.event;

public class GameEvent extends BusEvent {
	public boolean access = false;

	public GameEvent(boolean access) {
		super();
		this.access = access;
		this.type = "me.evtatia.app.event.GameEvent";
	}

}
