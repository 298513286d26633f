/*
 * Callback a BusMessager receiver implements; ReceiverImpl forwards each matching event here.
 */
package me.evtatia.app.event;

public interface IReceiver<E extends BusEvent> {
	public void onEvent(E event);
}
