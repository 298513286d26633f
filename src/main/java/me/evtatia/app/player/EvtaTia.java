/*
 * Exposes native entry points for parsing a song from text, stepping a game score over time,
 * checking beat sounds and controlling MIDI playback, plus one static listener slot for beat
 * status. onBeatStatusReceive forwards an index and status to whatever listener was last set, and
 * does nothing when none is set.
 */
package me.evtatia.app.player;

import me.evtatia.app.model.ScoreResult;
import me.evtatia.app.player.parse.Song;
import me.evtatia.app.player.parse.game.GameScore;

public class EvtaTia {
	static {
		// Both libraries load once, when the class is first initialized, so touching any native
		// method below runs this block first; a library that cannot be found throws
		// UnsatisfiedLinkError out of that initialization.
		System.loadLibrary("AudioAnalyze");
		System.loadLibrary("evtatia");
	}

	public static native Song parse(int format, String data);

	public static native Song parse(int format, String data, int begin, int end);

	public static native GameScore init(float[] ts);

	public static native GameScore update(GameScore gameScore, float second);

	public static native GameScore reset(GameScore gameScore);

	public static native GameScore addRule(GameScore gameScore, float[][] triad, int ruleId);

	public static native void setRules(int[][] rules, int[] track);
	
	public static native void gameScoreReset();

	public static native ScoreResult getGameScore();
	
	public static native void checkBeatSound(int sixLine,int thick,float fret,long systemTime,int soundPoint);

	public static native void midiPlay();
	public static native void midiSetContent();
	public static native void midiChangeSpeed(float speed);
	public static native void midiRelease();
	public static native float midiGetPlayCurTime();
	public static native void midiStartAtTime(float beginTime);
	public static native void midiTurnOnTrack(int trackID);
	public static native void midiTurnOffTrack(int trackID);
	public static native void midiStop();

	public interface OnBeatStatusReceiveListener {
		void onBeatStatusReceive(int index, int status);
	}

	/**
	 * One process-wide slot: each call to the setter replaces the previous listener, and passing
	 * null clears it.
	 */
	private static OnBeatStatusReceiveListener onBeatStatusReceiveListener;

	public static void setOnBeatStatusReceiveListener(OnBeatStatusReceiveListener onBeatStatusReceiveListener) {
		EvtaTia.onBeatStatusReceiveListener = onBeatStatusReceiveListener;
	}

	public static boolean reciveable() {
		return onBeatStatusReceiveListener != null;
	}

	public static void onBeatStatusReceive(int index, int status) {
		if (onBeatStatusReceiveListener != null) {
			onBeatStatusReceiveListener.onBeatStatusReceive(index, status);
		}
	}
}
