/*
 * Empty class with no fields or behavior; it does not extend BusEvent.
 */
package me.evtatia.app.event;

public class StoreEnvet {

}
