package stubs.natives;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.lang.reflect.Method;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the native library "juce_jni" (JUCE audio) behind com.jalrabex.juce.JuceJNIHelper.
 * Recording: startRecord opens Android's AudioRecord (microphone, 32 kHz mono 16-bit; under
 * Robolectric a test supplies its samples through ShadowAudioRecord) and a thread hands each
 * 2048-sample package, as floats in [-1, 1], to JuceJNIHelper.reciveRecordData(data, ms), paced
 * by SystemClock.uptimeMillis (64 ms a package), the time base the game engine stand-in uses too.
 * As on a device, the microphone opens only while the app holds RECORD_AUDIO (Robolectric's
 * ShadowApplication grant/deny): without it no package arrives.
 * PCM playback: no sound; startPlayPCM starts a clock that getPlayingTimeMS reads, stopping at
 * the end of the file set by setPlayPCMPath (16-bit mono 32 kHz); pcmSeekTo moves it.
 * Named by class name: JuceJNIHelper's callbacks are reached by reflection.
 */
@Implements(className = "com.jalrabex.juce.JuceJNIHelper")
public class ShadowJuceJNIHelper {

	static final int RATE = 32000;
	static final int PACKAGE = 2048;

	private static volatile Thread recordThread;
	private static String pcmPath;
	private static boolean pcmPlaying;
	private static long pcmPosition;
	private static long pcmAnchor;

	@Implementation
	protected static synchronized void startRecord() {
		if (recordThread != null || RuntimeEnvironment.getApplication().checkSelfPermission(
				Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(PACKAGE * 2,
						AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
		final ClassLoader loader = ShadowJuceJNIHelper.class.getClassLoader();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Method receive = Class.forName("com.jalrabex.juce.JuceJNIHelper", true, loader)
							.getMethod("reciveRecordData", float[].class, long.class);
					record.startRecording();
					long start = SystemClock.uptimeMillis();
					long packages = 0;
					short[] buffer = new short[PACKAGE];
					while (recordThread == Thread.currentThread()) {
						long due = start + (packages + 1) * PACKAGE * 1000L / RATE;
						if (SystemClock.uptimeMillis() < due) {
							Thread.sleep(2);
							continue;
						}
						int len = record.read(buffer, 0, PACKAGE);
						if (len <= 0) {
							Thread.sleep(2);
							continue;
						}
						float[] data = new float[len];
						for (int i = 0; i < len; i++) {
							data[i] = buffer[i] / 32768f;
						}
						packages++;
						receive.invoke(null, data, due);
					}
				} catch (InterruptedException e) {
					// stopped
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					record.stop();
					record.release();
				}
			}
		}, "juce-record");
		recordThread = thread;
		thread.setDaemon(true);
		thread.start();
	}

	@Implementation
	protected static synchronized void stopRecord() {
		Thread thread = recordThread;
		recordThread = null;
		if (thread != null) {
			thread.interrupt();
		}
	}

	@Implementation
	protected static synchronized void setPlayPCMPath(String path) {
		pcmPath = path;
		pcmPosition = 0;
	}

	@Implementation
	protected static synchronized void clearPCMPath() {
		stopPlayPCM();
		pcmPath = null;
		pcmPosition = 0;
	}

	@Implementation
	protected static synchronized void startPlayPCM() {
		if (pcmPath == null || pcmPlaying) {
			return;
		}
		pcmPlaying = true;
		pcmAnchor = SystemClock.uptimeMillis();
		try {
			Class.forName("com.jalrabex.juce.JuceJNIHelper", true, ShadowJuceJNIHelper.class.getClassLoader())
					.getMethod("recivePlayBeginTime", long.class).invoke(null, pcmAnchor);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Implementation
	protected static synchronized void stopPlayPCM() {
		pcmPosition = getPlayingTimeMS();
		pcmPlaying = false;
	}

	@Implementation
	protected static synchronized long getPlayingTimeMS() {
		if (!pcmPlaying) {
			return pcmPosition;
		}
		long length = pcmPath == null ? 0 : new File(pcmPath).length() / 2 * 1000 / RATE;
		long t = pcmPosition + SystemClock.uptimeMillis() - pcmAnchor;
		if (t >= length) {
			pcmPlaying = false;
			pcmPosition = length;
			return length;
		}
		return t;
	}

	@Implementation
	protected static synchronized void pcmSeekTo(long pos) {
		pcmPosition = Math.max(0, pos);
		pcmAnchor = SystemClock.uptimeMillis();
	}

	@Resetter
	public static synchronized void reset() {
		stopRecord();
		pcmPath = null;
		pcmPlaying = false;
		pcmPosition = 0;
	}
}
