/*
 * Empty marker interface with no methods.
 */
package me.evtatia.app.interfaces;

public interface PlaybackMarker {

}
