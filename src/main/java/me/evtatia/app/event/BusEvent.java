/*
 * Base for events routed by BusMessager, which matches receivers on the package-private type
 * string.
 */
package me.evtatia.app.event;

public abstract class BusEvent {
	String type;
}
