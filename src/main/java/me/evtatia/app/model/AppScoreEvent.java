/*
 * Carries one class name string; not a BusEvent, so BusMessager ignores it.
 */
package me.evtatia.app.model;

public class AppScoreEvent {

    public String className;

    public AppScoreEvent(String className) {
        this.className = className;
    }
}
