/*
 * A Robolectric shadow whose static state is one game clock, shared by every call and guarded by
 * the class lock. Most entry points first call advance, which turns the uptime elapsed since
 * anchor into score milliseconds at the current speed and queues each beat it crosses, as its
 * index and wall time, in pending. tick runs every 50 ms on a main-looper Handler tagged with
 * TICKS and drains pending in order. It stops at the first beat whose audio has not arrived and
 * has waited no more than a second, and reschedules itself while playing or while beats are still
 * waiting. Score and end callbacks are invoked through reflection only after the lock is released,
 * so a callback that calls back into the shadow never sees state in the middle of an update.
 * doPlay does nothing until setPath or setPathAndSegment has loaded a song; restart and reset
 * cancel queued ticks through the TICKS token, and reset also drops the Handler so the next use
 * builds a fresh one.
 */
package stubs.natives;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.ScoreResult;
import me.evtatia.app.player.parse.Song;
import me.evtatia.app.player.parse.render.BeatRender;
import me.evtatia.app.player.parse.render.NoteRender;
import me.evtatia.app.player.parse.render.TrackRender;

import org.cocos2dx.cpp.AudioDataHelper;
import org.cocos2dx.cpp.AudioDataJNI;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the cocos2d-x game engine (native library "evtatia" with the cocos runtime)
 * behind org.cocos2dx.cpp.NativeInterfaceHelper. Draws nothing; keeps the game:
 * - setGameMode / setGameModeOnly: 0 score, 3 practice and 5 stepping judge every beat, 2 listen
 *   judges none, 4 replays the statuses setReplayData gives.
 * - setPath / setPathAndSegment read the score with ShadowEvtaTia's reader; changeTracks picks
 *   the track to play, setSpeed the rate, setRenderAdKey shifts the expected pitch in semitones.
 * - doPlay / doPause / doRestart / seekTo(0..1) drive a clock on SystemClock.uptimeMillis, ticked
 *   on the main looper every 50 ms; getPlayingTime / getTotalTime are score milliseconds;
 *   setRepeatOpen / setRepeatStartIndex / setRepeatEndIndex loop over measures until
 *   closeRepeatMode.
 * - Each beat with notes is judged once its audio is in: NativeInterfaceHelper
 *   .GetAudioDataByTimeMode(beat time, 5) gives five 64 ms windows around the beat (the same time
 *   base as the recorder stand-in), the pitch of each is found with ShadowCoreRecognize, and a
 *   match within 50 cents of a note of the beat (open strings E4 B3 G3 D3 A2 E2 from index 0,
 *   plus the fret) in the middle window is perfect, in the two before early, in the two after
 *   later; no match, or no audio within a second, is an error.
 * - ScoreResult: total beats judged, perfect / early / later counts, curStatus the beat's grade
 *   and base points (3 perfect, 2 early, 1 later, 0 error), curScore that times the combo multiplier
 *   (1 plus the rows of setRules' points whose threshold, row[1], the streak of hits of that kind
 *   has reached; row[0] is 1 for perfect and 2 for early/later rows), score the running sum.
 *   onUpdateGameScore gets a copy after each beat; onPlayEndedCallBack follows the last judgement.
 *   setReplayData hands back those curStatus values, one a judged beat, to be replayed instead
 *   of listening.
 * - midi*: a second clock for the accompaniment (seconds), like ShadowEvtaTia's.
 * On2dxInitFinish is posted by the JniTestHelper stand-in when a game screen starts the engine.
 * Named by class name: NativeInterfaceHelper's callbacks are reached by reflection.
 */
@Implements(className = "org.cocos2dx.cpp.NativeInterfaceHelper")
public class ShadowNativeInterfaceHelper {

	private static final String HELPER = "org.cocos2dx.cpp.NativeInterfaceHelper";
	private static final double[] OPEN = {329.63, 246.94, 196.00, 146.83, 110.00, 82.41};
	private static final long TICK = 50;
	private static final int LISTEN = 2, REPLAY = 4;

	private static Song song;
	private static int track;
	private static float speed = 1f;
	private static int adKey;
	private static boolean playing;
	private static double position;
	private static long anchor;
	private static int repeatStart = -1, repeatEnd = -1;
	private static int[][] points;
	private static float[] replay;
	private static int mode;
	private static int nextBeat;
	private static final List<long[]> pending = new ArrayList<long[]>();
	private static ScoreResult score = new ScoreResult();
	private static int streak, streakKind;
	private static boolean endReported;
	private static boolean midiPlaying;
	private static double midiPosition;
	private static long midiAnchor;
	private static float midiSpeed = 1f;
	private static Handler handler;
	private static final Object TICKS = new Object();

	static void initFinished() {
		handler().post(new Runnable() {
			@Override
			public void run() {
				call("On2dxInitFinish", new Class<?>[0]);
			}
		});
	}

	@Implementation
	protected static synchronized void setPath(String path) {
		setPathAndSegment(path, 0, Integer.MAX_VALUE);
	}

	@Implementation
	protected static synchronized void setPathAndSegment(String path, int start, int end) {
		song = ShadowEvtaTia.readSong(path, start, end);
		track = 0;
		restart();
	}

	@Implementation
	protected static synchronized void changeTracks(int t) {
		track = t;
	}

	@Implementation
	protected static synchronized void setSpeed(float s) {
		advance();
		speed = s > 0 ? s : 1f;
	}

	@Implementation
	protected static synchronized void setRenderAdKey(int key) {
		adKey = key;
	}

	@Implementation
	protected static synchronized void setRules(int[][] pointRows, int[] softrules) {
		points = pointRows;
	}

	@Implementation
	protected static synchronized void setGameMode(int gameMode) {
		mode = gameMode;
		if (mode != REPLAY) {
			replay = null;
		}
	}

	@Implementation
	protected static synchronized void setGameModeOnly(int gameMode) {
		setGameMode(gameMode);
	}

	@Implementation
	protected static synchronized void setReplayData(float[] data, int length) {
		replay = new float[Math.max(0, Math.min(length, data.length))];
		System.arraycopy(data, 0, replay, 0, replay.length);
	}

	@Implementation
	protected static synchronized void doPlay() {
		if (song == null || playing) {
			return;
		}
		playing = true;
		endReported = false;
		anchor = SystemClock.uptimeMillis();
		handler().removeCallbacksAndMessages(TICKS);
		scheduleTick();
	}

	@Implementation
	protected static synchronized void doPause() {
		advance();
		playing = false;
	}

	@Implementation
	protected static synchronized void doRestart() {
		restart();
	}

	@Implementation
	protected static synchronized void seekTo(float v) {
		advance();
		position = Math.max(0, Math.min(1, v)) * totalMs();
		nextBeat = firstBeatAtOrAfter(position);
		anchor = SystemClock.uptimeMillis();
	}

	@Implementation
	protected static synchronized boolean isPlaying() {
		return playing;
	}

	@Implementation
	protected static synchronized long getTotalTime() {
		return (long) totalMs();
	}

	@Implementation
	protected static synchronized long getPlayingTime() {
		advance();
		return (long) position;
	}

	@Implementation
	protected static synchronized int getTotalMeasureCount() {
		TrackRender t = trackRender();
		return t == null ? 0 : t.measureRenderArr.length;
	}

	@Implementation
	protected static synchronized int getPlayingMeasureIndex() {
		advance();
		TrackRender t = trackRender();
		if (t == null || t.beatRenderArr.length == 0) {
			return 0;
		}
		int beat = Math.max(0, firstBeatAtOrAfter(position + 1e-6) - 1);
		return t.beatRenderArr[Math.min(beat, t.beatRenderArr.length - 1)].measureInforIndex;
	}

	@Implementation
	protected static synchronized void setRepeatOpen(int startIndex, int endIndex) {
		repeatStart = startIndex;
		repeatEnd = endIndex;
	}

	@Implementation
	protected static synchronized void setRepeatStartIndex(int startIndex) {
		repeatStart = startIndex;
	}

	@Implementation
	protected static synchronized void setRepeatEndIndex(int endIndex) {
		repeatEnd = endIndex;
	}

	@Implementation
	protected static synchronized void closeRepeatMode() {
		repeatStart = -1;
		repeatEnd = -1;
	}

	@Implementation
	protected static synchronized ScoreResult getGameScore() {
		return copy(score);
	}

	@Implementation
	protected static synchronized void midiStartAtTime(float cur) {
		midiPosition = Math.max(0, cur);
		midiPlaying = true;
		midiAnchor = SystemClock.uptimeMillis();
	}

	@Implementation
	protected static synchronized void midiPlay() {
		if (!midiPlaying) {
			midiPlaying = true;
			midiAnchor = SystemClock.uptimeMillis();
		}
	}

	@Implementation
	protected static synchronized void midiStop() {
		midiPosition = midiGetPlayCurTime();
		midiPlaying = false;
	}

	@Implementation
	protected static synchronized void midiRelease() {
		midiStop();
		midiPosition = 0;
	}

	@Implementation
	protected static synchronized void midiChangeSpeed(float cur) {
		midiPosition = midiGetPlayCurTime();
		midiAnchor = SystemClock.uptimeMillis();
		midiSpeed = cur > 0 ? cur : 1f;
	}

	@Implementation
	protected static synchronized float midiGetPlayCurTime() {
		if (!midiPlaying) {
			return (float) midiPosition;
		}
		double t = midiPosition + (SystemClock.uptimeMillis() - midiAnchor) / 1000.0 * midiSpeed;
		return (float) Math.min(t, totalMs() / 1000.0);
	}

	// ---- the game clock and the judging ----

	private static TrackRender trackRender() {
		if (song == null) {
			return null;
		}
		TrackRender[] tracks = song.getMusicScoreRender().trackRenderArr;
		return tracks[Math.max(0, Math.min(track, tracks.length - 1))];
	}

	private static double totalMs() {
		TrackRender t = trackRender();
		if (t == null || t.beatTimeArr.length == 0) {
			return 0;
		}
		int last = t.beatTimeArr.length - 1;
		return (t.beatTimeOffsetArr[last] + t.beatTimeArr[last]) * 1000;
	}

	private static int firstBeatAtOrAfter(double ms) {
		TrackRender t = trackRender();
		if (t == null) {
			return 0;
		}
		int i = 0;
		while (i < t.beatTimeOffsetArr.length && t.beatTimeOffsetArr[i] * 1000 < ms - 1e-6) {
			i++;
		}
		return i;
	}

	private static void restart() {
		playing = false;
		position = 0;
		nextBeat = 0;
		pending.clear();
		score = new ScoreResult();
		streak = 0;
		endReported = false;
		if (handler != null) {
			handler.removeCallbacksAndMessages(TICKS);
		}
	}

	/** Moves the clock to now, queueing each beat passed (with its wall time) for judging. */
	private static void advance() {
		if (!playing) {
			return;
		}
		TrackRender t = trackRender();
		long now = SystemClock.uptimeMillis();
		double target = position + (now - anchor) * speed;
		while (true) {
			double stop = target;
			double loopEnd = -1;
			if (repeatStart >= 0 && repeatEnd >= repeatStart && repeatEnd < t.measureRenderArr.length) {
				loopEnd = measureEndMs(t, repeatEnd);
				stop = Math.min(stop, loopEnd);
			}
			while (nextBeat < t.beatTimeOffsetArr.length && t.beatTimeOffsetArr[nextBeat] * 1000 <= stop) {
				BeatRender beat = t.beatRenderArr[nextBeat];
				long wall = anchor + Math.round((t.beatTimeOffsetArr[nextBeat] * 1000 - position) / speed);
				if (mode != LISTEN && !beat.isEmpty && beat.noteRenderArr != null && beat.noteRenderArr.length > 0) {
					pending.add(new long[] {nextBeat, wall});
				}
				nextBeat++;
			}
			if (loopEnd >= 0 && target >= loopEnd) {
				double startMs = measureStartMs(t, repeatStart);
				anchor = anchor + Math.round((loopEnd - position) / speed);
				position = startMs;
				target = startMs + (now - anchor) * speed;
				nextBeat = firstBeatAtOrAfter(startMs);
				continue;
			}
			break;
		}
		anchor = now;
		position = Math.min(target, totalMs());
		if (position >= totalMs()) {
			playing = false;
		}
	}

	private static double measureStartMs(TrackRender t, int measure) {
		for (int i = 0; i < t.beatRenderArr.length; i++) {
			if (t.beatRenderArr[i].measureInforIndex >= measure) {
				return t.beatTimeOffsetArr[i] * 1000;
			}
		}
		return totalMs();
	}

	private static double measureEndMs(TrackRender t, int measure) {
		return measureStartMs(t, measure + 1);
	}

	private static void tick() {
		List<ScoreResult> updates = new ArrayList<ScoreResult>();
		boolean ended;
		synchronized (ShadowNativeInterfaceHelper.class) {
			advance();
			long now = SystemClock.uptimeMillis();
			while (!pending.isEmpty()) {
				long[] p = pending.get(0);
				int status;
				if (replay != null) {
					int k = score.total;
					status = k < replay.length ? Math.round(replay[k]) : 0;
					status = status == 3 ? 1 : status == 2 ? 2 : status == 1 ? 3 : 0;
				} else if (AudioDataHelper.getInstance().getAudioData(p[1], AudioDataHelper.GET_5_DATA_MODE) != null) {
					AudioDataJNI data = (AudioDataJNI) call("GetAudioDataByTimeMode", new Class<?>[] {long.class, int.class},
							p[1], AudioDataHelper.GET_5_DATA_MODE);
					status = judge(trackRender().beatRenderArr[(int) p[0]], data);
				} else if (now - p[1] > 1000) {
					status = 0;
				} else {
					break;
				}
				pending.remove(0);
				updates.add(count(status));
			}
			ended = !playing && position >= totalMs() && pending.isEmpty() && !endReported;
			if (ended) {
				endReported = true;
			}
			if (playing || !pending.isEmpty()) {
				scheduleTick();
			}
		}
		for (ScoreResult r : updates) {
			call("onUpdateGameScore", new Class<?>[] {ScoreResult.class}, r);
		}
		if (ended) {
			call("onPlayEndedCallBack", new Class<?>[0]);
		}
	}

	/** 0 error, 1 perfect, 2 early, 3 later. */
	private static int judge(BeatRender beat, AudioDataJNI data) {
		if (data == null) {
			return 0;
		}
		float[][] windows = {data.now, data.before1, data.before2, data.delay1, data.delay2};
		int[] status = {1, 2, 2, 3, 3};
		for (int w = 0; w < windows.length; w++) {
			float[] x = windows[w];
			if (x == null) {
				continue;
			}
			float f = ShadowCoreRecognize.detect(x, x.length, ShadowJuceJNIHelper.RATE, -66f);
			if (f <= 0) {
				continue;
			}
			for (NoteRender n : beat.noteRenderArr) {
				if (n.index < 0 || n.index >= OPEN.length || n.isDead) {
					continue;
				}
				double expected = OPEN[n.index] * Math.pow(2, (n.fret + adKey) / 12.0);
				if (Math.abs(1200 * Math.log(f / expected) / Math.log(2)) <= 50) {
					return status[w];
				}
			}
		}
		return 0;
	}

	private static ScoreResult count(int status) {
		score.total++;
		int kind = status == 1 ? 1 : status == 0 ? 0 : 2;
		if (status == 1) {
			score.perfect++;
		} else if (status == 2) {
			score.early++;
		} else if (status == 3) {
			score.later++;
		}
		streak = kind != 0 && kind == streakKind ? streak + 1 : (kind == 0 ? 0 : 1);
		streakKind = kind;
		int base = status == 1 ? 3 : status == 2 ? 2 : status == 3 ? 1 : 0;
		int multiplier = 1;
		if (points != null && kind != 0) {
			for (int[] row : points) {
				if (row != null && row.length > 1 && row[0] == kind && streak >= row[1]) {
					multiplier++;
				}
			}
		}
		score.curStatus = base;
		score.curScore = base * multiplier;
		score.curTotalScore += score.curScore;
		score.score = (int) score.curTotalScore;
		score.statusIndex = status;
		return copy(score);
	}

	private static ScoreResult copy(ScoreResult s) {
		ScoreResult c = new ScoreResult();
		c.total = s.total;
		c.perfect = s.perfect;
		c.early = s.early;
		c.later = s.later;
		c.score = s.score;
		c.curStatus = s.curStatus;
		c.curScore = s.curScore;
		c.curTotalScore = s.curTotalScore;
		c.statusIndex = s.statusIndex;
		return c;
	}

	private static void scheduleTick() {
		handler().postAtTime(new Runnable() {
			@Override
			public void run() {
				tick();
			}
		}, TICKS, SystemClock.uptimeMillis() + TICK);
	}

	private static Object call(String name, Class<?>[] types, Object... args) {
		try {
			Method m = Class.forName(HELPER, true, ShadowNativeInterfaceHelper.class.getClassLoader()).getMethod(name, types);
			return m.invoke(null, args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Handler handler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	@Resetter
	public static synchronized void reset() {
		restart();
		song = null;
		track = 0;
		speed = 1f;
		adKey = 0;
		points = null;
		replay = null;
		mode = 0;
		closeRepeatMode();
		midiPlaying = false;
		midiPosition = 0;
		midiSpeed = 1f;
		handler = null;
	}
}
