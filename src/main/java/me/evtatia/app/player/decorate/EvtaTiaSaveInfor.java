package me.evtatia.app.player.decorate;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import me.evtatia.app.player.parse.Song;

/**
 * Process-wide holder for player state saved across screens: the part index, type, song, six-line
 * view position, repeat range, speed, track, mute, selection and volumes. Every field keeps its
 * Java default (0, false, null) until it is set.
 */
public class EvtaTiaSaveInfor {

	private static EvtaTiaSaveInfor instance = null;

	private int proPartIndex;

	private Object proInfor;

	private int type;

	private Song song;

	private boolean isTranslateMode;

	private boolean guitarNeedPlay;

	private boolean sixLineViewStateSaved;

	private double sixLineViewPlayingTime;

	private boolean sixLineViewIsRepeatOpen;

	private int sixLineViewRepeatStartIndex;

	private int sixLineViewRepeatEndIndex;

	private float sixLineViewSpeed;

	private int sixLineViewTrackIndex;

	private boolean sixLineViewIsMute;

	/**
	 * Stored by reference, not copied. Changes the caller makes to the array later show up here.
	 */
	private SparseBooleanArray sixLineViewSelected;

	private SparseIntArray guitartSpareVolum;

	private boolean midiFileCreated;

	private EvtaTiaSaveInfor() {
	}

	/**
	 * Unlike getInstance(), this never creates the holder. Use it to ask whether anything was
	 * saved without causing a save to exist.
	 */
	public static boolean hasSaveInfor() {
		return instance != null;
	}

	public static EvtaTiaSaveInfor getInstance() {

		if (instance == null) {
			instance = create();
		}

		return instance;
	}

	/**
	 * Synchronized and re-checking instance, so concurrent first calls return a single object
	 * instead of each making their own.
	 */
	private static synchronized EvtaTiaSaveInfor create() {

		return instance == null ? new EvtaTiaSaveInfor() : instance;
	}

	public int getProPartIndex() {
		return proPartIndex;
	}

	public void setProPartIndex(int proPartIndex) {
		this.proPartIndex = proPartIndex;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getProInfor() {
		return proInfor;
	}

	public void setProInfor(Object proInfor) {
		this.proInfor = proInfor;
	}

	/**
	 * @return the isTranslateMode
	 */
	public boolean isTranslateMode() {
		return isTranslateMode;
	}

	/**
	 * @param isTranslateMode the isTranslateMode to set
	 */
	public void setTranslateMode(boolean isTranslateMode) {
		this.isTranslateMode = isTranslateMode;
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

	/**
	 * @return the sixLineViewStateSaved
	 */
	public boolean isSixLineViewStateSaved() {
		return sixLineViewStateSaved;
	}

	/**
	 * @param sixLineViewStateSaved the sixLineViewStateSaved to set
	 */
	public void setSixLineViewStateSaved(boolean sixLineViewStateSaved) {
		this.sixLineViewStateSaved = sixLineViewStateSaved;
	}

	/**
	 * @return the guitarNeedPlay
	 */
	public boolean isGuitarNeedPlay() {
		return guitarNeedPlay;
	}

	/**
	 * @param guitarNeedPlay the guitarNeedPlay to set
	 */
	public void setGuitarNeedPlay(boolean guitarNeedPlay) {
		this.guitarNeedPlay = guitarNeedPlay;
	}

	/**
	 * @return the sixLineViewPlayingTime
	 */
	public double getSixLineViewPlayingTime() {
		return sixLineViewPlayingTime;
	}

	/**
	 * @param sixLineViewPlayingTime the sixLineViewPlayingTime to set
	 */
	public void setSixLineViewPlayingTime(double sixLineViewPlayingTime) {
		this.sixLineViewPlayingTime = sixLineViewPlayingTime;
	}

	/**
	 * @return the sixLineViewIsRepeatOpen
	 */
	public boolean isSixLineViewIsRepeatOpen() {
		return sixLineViewIsRepeatOpen;
	}

	/**
	 * @param sixLineViewIsRepeatOpen the sixLineViewIsRepeatOpen to set
	 */
	public void setSixLineViewIsRepeatOpen(boolean sixLineViewIsRepeatOpen) {
		this.sixLineViewIsRepeatOpen = sixLineViewIsRepeatOpen;
	}

	/**
	 * @return the sixLineViewRepeatStartIndex
	 */
	public int getSixLineViewRepeatStartIndex() {
		return sixLineViewRepeatStartIndex;
	}

	/**
	 * @param sixLineViewRepeatStartIndex the sixLineViewRepeatStartIndex to set
	 */
	public void setSixLineViewRepeatStartIndex(int sixLineViewRepeatStartIndex) {
		this.sixLineViewRepeatStartIndex = sixLineViewRepeatStartIndex;
	}

	/**
	 * @return the sixLineViewRepeatEndIndex
	 */
	public int getSixLineViewRepeatEndIndex() {
		return sixLineViewRepeatEndIndex;
	}

	/**
	 * @param sixLineViewRepeatEndIndex the sixLineViewRepeatEndIndex to set
	 */
	public void setSixLineViewRepeatEndIndex(int sixLineViewRepeatEndIndex) {
		this.sixLineViewRepeatEndIndex = sixLineViewRepeatEndIndex;
	}

	/**
	 * @return the sixLineViewSpeed
	 */
	public float getSixLineViewSpeed() {
		return sixLineViewSpeed;
	}

	/**
	 * @param sixLineViewSpeed the sixLineViewSpeed to set
	 */
	public void setSixLineViewSpeed(float sixLineViewSpeed) {
		this.sixLineViewSpeed = sixLineViewSpeed;
	}

	/**
	 * @return the sixLineViewTrackIndex
	 */
	public int getSixLineViewTrackIndex() {
		return sixLineViewTrackIndex;
	}

	/**
	 * @param sixLineViewTrackIndex the sixLineViewTrackIndex to set
	 */
	public void setSixLineViewTrackIndex(int sixLineViewTrackIndex) {
		this.sixLineViewTrackIndex = sixLineViewTrackIndex;
	}

	/**
	 * @return the sixLineViewIsMute
	 */
	public boolean isSixLineViewIsMute() {
		return sixLineViewIsMute;
	}

	/**
	 * @param sixLineViewIsMute the sixLineViewIsMute to set
	 */
	public void setSixLineViewIsMute(boolean sixLineViewIsMute) {
		this.sixLineViewIsMute = sixLineViewIsMute;
	}

	/**
	 * @return the sixLineViewSelected
	 */
	public SparseBooleanArray getSixLineViewSelected() {
		return sixLineViewSelected;
	}

	/**
	 * @param sixLineViewSelected the sixLineViewSelected to set
	 */
	public void setSixLineViewSelected(SparseBooleanArray sixLineViewSelected) {
		this.sixLineViewSelected = sixLineViewSelected;
	}

	public boolean isMidiFileCreated() {
		return midiFileCreated;
	}

	public void setMidiFileCreated(boolean midiFileCreated) {
		this.midiFileCreated = midiFileCreated;
	}

	/**
	 * Only song is cleared explicitly. The other fields go away with the object because instance
	 * is dropped, and the next getInstance() starts with defaults. A caller that kept the old
	 * reference still sees its old values, except song.
	 */
	public void release() {
		this.song = null;
		instance = null;
	}

	/**
	 * Stored by reference, like sixLineViewSelected. A null argument is kept as null.
	 */
	public void setGuitartSpareVolum(SparseIntArray sparseIntArray) {
		this.guitartSpareVolum = sparseIntArray;
	}

	public SparseIntArray getGuitartSpareVolum() {
		return this.guitartSpareVolum;
	}

}
