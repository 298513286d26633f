/*
 * Keeps one shared Song in a lazily created single instance: getInstance builds the object on
 * first use, setSong and getSong write and read the song, and release clears both the song and the
 * instance.
 */
package me.evtatia.app.player.decorate;

import me.evtatia.app.player.parse.Song;

public class EvtaTiaGameOrSixlineSaveInfo {

	private static EvtaTiaGameOrSixlineSaveInfo instance = null;

	private Song song;

	private EvtaTiaGameOrSixlineSaveInfo() {
	}

	public static EvtaTiaGameOrSixlineSaveInfo getInstance() {

		if (instance == null) {
			instance = create();
		}

		return instance;
	}

	/**
	 * Checks instance again while holding the class lock, and returns the existing object if one
	 * is already set.
	 */
	private static synchronized EvtaTiaGameOrSixlineSaveInfo create() {

		return instance == null ? new EvtaTiaGameOrSixlineSaveInfo() : instance;
	}

	/**
	 * @return the song
	 */
	public Song getSong() {
		return song;
	}

	/**
	 * @param song the song to set
	 */
	public void setSong(Song song) {
		this.song = song;
	}

	public void release() {
		this.song = null;
		instance = null;
	}

}
