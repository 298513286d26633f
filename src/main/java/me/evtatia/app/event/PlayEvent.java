/*
 * Mutable holder of a playing flag; not a BusEvent, so BusMessager's filter routing never sees it.
 */
package me.evtatia.app.event;

public class PlayEvent {

	boolean isPlaying = false;

	public PlayEvent(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

}
