/*
 * Keeps all parser and player state in static fields shared by every caller, which the Resetter
 * method clears. midiSetContent takes the song most recently returned by parse, so parse has to
 * run first; midiPlay and midiStartAtTime do nothing while no content is set. Beat callbacks are
 * posted one at a time on the main looper under the BEATS token. Each callback posts the next
 * beat, and cancelBeats drops any pending one on stop, seek, speed change or reset.
 */
package stubs.natives;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.evtatia.app.player.EvtaTia;
import me.evtatia.app.player.parse.MusicScore;
import me.evtatia.app.player.parse.Song;
import me.evtatia.app.player.parse.covert.BeatInfor;
import me.evtatia.app.player.parse.covert.MeasureInfor;
import me.evtatia.app.player.parse.covert.MusicScoreInfor;
import me.evtatia.app.player.parse.covert.NoteInfor;
import me.evtatia.app.player.parse.covert.TrackInfor;
import me.evtatia.app.player.parse.render.BeatRender;
import me.evtatia.app.player.parse.render.LyricsRender;
import me.evtatia.app.player.parse.render.MeasureRender;
import me.evtatia.app.player.parse.render.MusicScoreRender;
import me.evtatia.app.player.parse.render.NoteRender;
import me.evtatia.app.player.parse.render.TrackRender;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the native libraries "evtatia" and "AudioAnalyze" behind EvtaTia: the score
 * parser and the MIDI player.
 *
 * Score file (this stand-in's own format, UTF-8 JSON): one MusicScoreInfor object, its public
 * fields by name, e.g.
 * {"title":"Song","tempo":90,"trackInforArr":[{"name":"Guitar","capo":0,"stringNum":6,
 *  "measureInforArr":[{"numerator":4,"denominator":4,"beatInforArr":[{"duration":4,
 *  "noteInforArr":[{"index":4,"fret":0}]}]}]}]}
 * The short names tracks, strings, measures, beats, chord and notes may stand for
 * trackInforArr, stringNum, measureInforArr, beatInforArr, chordName and noteInforArr (the
 * stand-in server's score files use them). A measure's tempo of 0 keeps the one before (the
 * first falls back to the score's). Note index 0 is the high E string. parse(format, path, begin,
 * end) keeps measures begin..end (0-based, inclusive). The render tree is computed: one MeasureRender per measure, one BeatRender per
 * beat, and beat times in seconds: 60 / tempo x 4 / duration, x 1.5 dotted, x 1.75 double
 * dotted, x (largest power of two below n) / n for an n-tuplet.
 *
 * MIDI: no sound; a clock on SystemClock.uptimeMillis (so Robolectric's looper time drives it)
 * starts at midiStartAtTime / midiPlay, runs at midiChangeSpeed's rate, stops at midiStop or the
 * end, and calls EvtaTia.onBeatStatusReceive(beat index, 0) on the main looper as each beat of
 * the first unmuted track passes.
 */
@Implements(EvtaTia.class)
public class ShadowEvtaTia {

	private static final Map<String, String> ALIASES = new HashMap<String, String>();

	static {
		ALIASES.put("tracks", "trackInforArr");
		ALIASES.put("strings", "stringNum");
		ALIASES.put("measures", "measureInforArr");
		ALIASES.put("beats", "beatInforArr");
		ALIASES.put("chord", "chordName");
		ALIASES.put("notes", "noteInforArr");
	}

	private static volatile Song lastParsed;
	private static Song content;
	private static boolean playing;
	private static double position;
	private static long anchor;
	private static float speed = 1f;
	private static int lastBeat = -1;
	private static final Set<Integer> muted = new HashSet<Integer>();
	private static Handler handler;
	private static final Object BEATS = new Object();

	@Implementation
	protected static Song parse(int format, String data) {
		return parse(format, data, 0, Integer.MAX_VALUE);
	}

	@Implementation
	protected static Song parse(int format, String data, int begin, int end) {
		Song song = readSong(data, begin, end);
		lastParsed = song;
		return song;
	}

	/** Reads a score file of the format above; null when it can't be read. */
	public static Song readSong(String path, int begin, int end) {
		MusicScoreInfor infor;
		try (Reader r = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
			infor = new Gson().fromJson(aliased(JsonParser.parseReader(r)), MusicScoreInfor.class);
		} catch (Exception e) {
			return null;
		}
		if (infor == null || infor.trackInforArr == null || infor.trackInforArr.isEmpty()) {
			return null;
		}
		for (TrackInfor track : infor.trackInforArr) {
			List<MeasureInfor> all = track.measureInforArr == null ? new ArrayList<MeasureInfor>() : track.measureInforArr;
			int from = Math.max(0, begin), to = Math.min(all.size() - 1, end);
			track.measureInforArr = from <= to ? new ArrayList<MeasureInfor>(all.subList(from, to + 1)) : new ArrayList<MeasureInfor>();
		}
		MusicScore score = new MusicScore();
		score.setTitle(infor.title);
		score.setTempo(infor.tempo);
		Song song = new Song();
		song.setMusicScore(score);
		song.setMusicScoreInfor(infor);
		song.setMusicScoreRender(render(infor));
		return song;
	}

	/** Short names the file may use for the fields: tracks, strings, measures, beats, chord, notes. */
	private static JsonElement aliased(JsonElement e) {
		if (e.isJsonArray()) {
			JsonArray out = new JsonArray();
			for (JsonElement item : e.getAsJsonArray()) {
				out.add(aliased(item));
			}
			return out;
		}
		if (!e.isJsonObject()) {
			return e;
		}
		JsonObject out = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
			String key = entry.getKey();
			String name = ALIASES.containsKey(key) ? ALIASES.get(key) : key;
			out.add(name, aliased(entry.getValue()));
		}
		return out;
	}

	private static MusicScoreRender render(MusicScoreInfor infor) {
		MusicScoreRender render = new MusicScoreRender();
		render.lyricsTrackIndex = infor.lyricsTrackIndex;
		render.trackRenderArr = new TrackRender[infor.trackInforArr.size()];
		for (int t = 0; t < render.trackRenderArr.length; t++) {
			TrackInfor track = infor.trackInforArr.get(t);
			TrackRender tr = new TrackRender();
			tr.name = track.name;
			tr.capo = track.capo;
			tr.channel = track.channel;
			tr.channelE = track.channelE;
			tr.instrument = track.instrument;
			tr.port = track.port;
			tr.stringNum = track.stringNum;
			tr.volume = track.volume;
			tr.hasChord = track.hasChord;
			tr.majorTempo = infor.tempo;
			List<BeatRender> beats = new ArrayList<BeatRender>();
			List<Double> times = new ArrayList<Double>();
			List<LyricsRender> lyrics = new ArrayList<LyricsRender>();
			tr.measureRenderArr = new MeasureRender[track.measureInforArr.size()];
			int tempo = infor.tempo > 0 ? infor.tempo : 120;
			double clock = 0;
			for (int m = 0; m < tr.measureRenderArr.length; m++) {
				MeasureInfor measure = track.measureInforArr.get(m);
				if (measure.tempo > 0) {
					tempo = measure.tempo;
				} else {
					measure.tempo = tempo;
				}
				MeasureRender mr = new MeasureRender();
				mr.measureInforIndex = m;
				mr.measureRenderIndex = m;
				mr.numerator = measure.numerator;
				mr.denominator = measure.denominator;
				mr.tempo = tempo;
				mr.point = new PointF();
				tr.measureRenderArr[m] = mr;
				List<BeatInfor> measureBeats = measure.beatInforArr == null ? new ArrayList<BeatInfor>() : measure.beatInforArr;
				for (int b = 0; b < measureBeats.size(); b++) {
					BeatInfor beat = measureBeats.get(b);
					double seconds = beatSeconds(beat, tempo);
					BeatRender br = new BeatRender();
					br.beatRenderIndex = beats.size();
					br.beatInMeasureIndex = b;
					br.measureInforIndex = m;
					br.measureRenderIndex = m;
					br.numerator = measure.numerator;
					br.denominator = measure.denominator;
					br.beatTime = (float) seconds;
					br.beatOffsetTime = (float) clock;
					br.isEmpty = beat.isEmpty;
					br.chordName = beat.chordName;
					br.markName = beat.markName;
					br.point = new PointF();
					br.noteRenderArr = notes(beat.noteInforArr);
					br.fretArr = new byte[Math.max(6, track.stringNum)];
					java.util.Arrays.fill(br.fretArr, (byte) -1);
					for (NoteRender n : br.noteRenderArr) {
						if (n.index >= 0 && n.index < br.fretArr.length) {
							br.fretArr[n.index] = n.fret;
						}
					}
					if (beat.lyricsDataArr != null && beat.lyricsDataArr.length > 0 && beat.lyricsDataArr[0] != null
							&& beat.lyricsDataArr[0].length > 0) {
						LyricsRender lr = new LyricsRender();
						lr.beatRenderIndex = br.beatRenderIndex;
						lr.lyricsRenderIndex = lyrics.size();
						lr.data = beat.lyricsDataArr[0][0];
						br.lyrics = lr.data;
						lyrics.add(lr);
					}
					beats.add(br);
					times.add(seconds);
					clock += seconds;
				}
			}
			tr.beatRenderArr = beats.toArray(new BeatRender[0]);
			tr.beatTimeArr = new double[beats.size()];
			tr.beatTimeOffsetArr = new double[beats.size()];
			double offset = 0;
			for (int i = 0; i < beats.size(); i++) {
				tr.beatTimeArr[i] = times.get(i);
				tr.beatTimeOffsetArr[i] = offset;
				offset += times.get(i);
			}
			tr.lyricsRenderArr = lyrics.isEmpty() ? null : lyrics.toArray(new LyricsRender[0]);
			render.totalTime = Math.max(render.totalTime, (float) offset);
			render.trackRenderArr[t] = tr;
		}
		return render;
	}

	/** 60 / tempo x 4 / duration, with dots and tuplets. */
	public static double beatSeconds(BeatInfor beat, int tempo) {
		int duration = beat.duration > 0 ? beat.duration : 4;
		double seconds = 60.0 / tempo * 4.0 / duration;
		if (beat.isDoubleDotted) {
			seconds *= 1.75;
		} else if (beat.isDotted) {
			seconds *= 1.5;
		}
		if (beat.nTuplet > 1) {
			seconds *= (double) Integer.highestOneBit(beat.nTuplet - 1) / beat.nTuplet;
		}
		return seconds;
	}

	private static NoteRender[] notes(List<NoteInfor> notes) {
		if (notes == null) {
			return new NoteRender[0];
		}
		NoteRender[] out = new NoteRender[notes.size()];
		for (int i = 0; i < out.length; i++) {
			NoteInfor n = notes.get(i);
			NoteRender r = new NoteRender();
			r.index = n.index;
			r.fret = n.fret;
			r.dynamic = n.dynamic;
			r.fingerArr = n.fingerArr;
			r.isDead = n.isDead;
			r.isTied = n.isTied;
			r.isPalmMute = n.isPalmMute;
			r.isHammerOnOrPullOff = n.isHammerOnOrPullOff;
			r.isLeftHandTapping = n.isLeftHandTapping;
			r.slide = n.slide;
			out[i] = r;
		}
		return out;
	}

	// ---- MIDI clock ----

	@Implementation
	protected static synchronized void midiSetContent() {
		content = lastParsed;
		playing = false;
		position = 0;
		lastBeat = -1;
		cancelBeats();
	}

	@Implementation
	protected static synchronized void midiPlay() {
		if (content == null || playing) {
			return;
		}
		playing = true;
		anchor = SystemClock.uptimeMillis();
		scheduleNextBeat();
	}

	@Implementation
	protected static synchronized void midiStartAtTime(float beginTime) {
		position = Math.max(0, beginTime);
		playing = false;
		cancelBeats();
		lastBeat = -1;
		midiPlay();
	}

	@Implementation
	protected static synchronized void midiStop() {
		position = now();
		playing = false;
		cancelBeats();
	}

	@Implementation
	protected static synchronized void midiRelease() {
		midiStop();
		content = null;
		position = 0;
		muted.clear();
	}

	@Implementation
	protected static synchronized void midiChangeSpeed(float newSpeed) {
		position = now();
		anchor = SystemClock.uptimeMillis();
		speed = newSpeed > 0 ? newSpeed : 1f;
		if (playing) {
			cancelBeats();
			scheduleNextBeat();
		}
	}

	@Implementation
	protected static synchronized float midiGetPlayCurTime() {
		return (float) now();
	}

	@Implementation
	protected static synchronized void midiTurnOnTrack(int trackID) {
		muted.remove(trackID);
	}

	@Implementation
	protected static synchronized void midiTurnOffTrack(int trackID) {
		muted.add(trackID);
	}

	/** The tracks midiTurnOffTrack has muted. */
	public static synchronized Set<Integer> mutedTracks() {
		return new HashSet<Integer>(muted);
	}

	private static double totalTime() {
		return content == null ? 0 : content.getMusicScoreRender().totalTime;
	}

	private static double now() {
		if (!playing) {
			return position;
		}
		double t = position + (SystemClock.uptimeMillis() - anchor) / 1000.0 * speed;
		if (t >= totalTime()) {
			playing = false;
			position = totalTime();
			return position;
		}
		return t;
	}

	private static TrackRender beatTrack() {
		TrackRender[] tracks = content.getMusicScoreRender().trackRenderArr;
		for (int i = 0; i < tracks.length; i++) {
			if (!muted.contains(i)) {
				return tracks[i];
			}
		}
		return tracks[0];
	}

	private static void scheduleNextBeat() {
		if (!playing || content == null) {
			return;
		}
		double cur = now();
		double[] offsets = beatTrack().beatTimeOffsetArr;
		int next = -1;
		for (int i = 0; i < offsets.length; i++) {
			if (i > lastBeat && offsets[i] >= cur - 1e-9) {
				next = i;
				break;
			}
		}
		if (next >= 0) {
			scheduleAt(next);
		}
	}

	private static void scheduleAt(final int index) {
		double cur = now();
		if (!playing) {
			return;
		}
		double[] offsets = beatTrack().beatTimeOffsetArr;
		long delay = Math.max(0, Math.round((offsets[index] - cur) / speed * 1000));
		handler().postAtTime(new Runnable() {
			@Override
			public void run() {
				synchronized (ShadowEvtaTia.class) {
					if (!playing) {
						return;
					}
					lastBeat = index;
				}
				EvtaTia.onBeatStatusReceive(index, 0);
				synchronized (ShadowEvtaTia.class) {
					if (index + 1 < beatTrack().beatTimeOffsetArr.length) {
						scheduleAt(index + 1);
					}
				}
			}
		}, BEATS, SystemClock.uptimeMillis() + delay);
	}

	private static void cancelBeats() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(BEATS);
		}
	}

	@Resetter
	public static synchronized void reset() {
		cancelBeats();
		lastParsed = null;
		content = null;
		playing = false;
		position = 0;
		speed = 1f;
		lastBeat = -1;
		muted.clear();
		handler = null;
	}

	private static Handler handler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}
}
