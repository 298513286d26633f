package stubs.natives;

import me.evtatia.app.audio.CoreRecognize;
import me.evtatia.app.audio.ToneData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native libraries "AudioAnalyze" and "iguitarsound" behind CoreRecognize.
 * Pitch is found for real with the YIN method (difference function, cumulative mean
 * normalisation, threshold, parabolic refinement) between 25 and 1000 Hz. The level gate set by
 * setFilterDB compares the window's RMS level in dBFS: below it, or with no clear period, the
 * tone has frequency 0. The amplitude is the window's RMS (0..1).
 */
@Implements(CoreRecognize.class)
public class ShadowCoreRecognize {

	private static final float MIN_FREQ = 25f;
	private static final float MAX_FREQ = 1000f;
	private static final float THRESHOLD = 0.15f;

	private static volatile float filterDB = Float.NEGATIVE_INFINITY;

	@Implementation
	protected static void setFilterDB(float db) {
		filterDB = db;
	}

	@Implementation
	protected static float[] covertInt16ToFloat(short[] shortBuffer) {
		float[] out = new float[shortBuffer.length];
		for (int i = 0; i < shortBuffer.length; i++) {
			out[i] = shortBuffer[i] / 32768f;
		}
		return out;
	}

	@Implementation
	protected static ToneData tune(float[] recData, int recSize, float fs) {
		return new ToneData(detect(recData, recSize, fs, filterDB), rms(recData, Math.min(recSize, recData.length)));
	}

	/** The frequency of the window's fundamental in Hz, or 0 when gated or unpitched. */
	public static float detect(float[] x, int size, float fs, float gateDb) {
		int n = Math.min(size, x.length);
		float level = rms(x, n);
		if (level <= 0 || 20 * Math.log10(level) < gateDb) {
			return 0;
		}
		int minLag = Math.max(2, (int) (fs / MAX_FREQ));
		int maxLag = Math.min((int) (fs / MIN_FREQ), n / 2);
		if (maxLag <= minLag + 1) {
			return 0;
		}
		int w = n - maxLag;
		double[] d = new double[maxLag + 1];
		for (int tau = 1; tau <= maxLag; tau++) {
			double sum = 0;
			for (int j = 0; j < w; j++) {
				double diff = x[j] - x[j + tau];
				sum += diff * diff;
			}
			d[tau] = sum;
		}
		// Cumulative mean normalised difference.
		double[] cm = new double[maxLag + 1];
		cm[0] = 1;
		double running = 0;
		for (int tau = 1; tau <= maxLag; tau++) {
			running += d[tau];
			cm[tau] = running == 0 ? 1 : d[tau] * tau / running;
		}
		int best = -1;
		for (int tau = minLag; tau < maxLag; tau++) {
			if (cm[tau] < THRESHOLD) {
				while (tau + 1 < maxLag && cm[tau + 1] < cm[tau]) {
					tau++;
				}
				best = tau;
				break;
			}
		}
		if (best < 0) {
			return 0;
		}
		double refined = best;
		double a = cm[best - 1], b = cm[best], c = cm[best + 1];
		double den = a - 2 * b + c;
		if (den != 0) {
			refined = best + 0.5 * (a - c) / den;
		}
		return (float) (fs / refined);
	}

	private static float rms(float[] x, int n) {
		if (n <= 0) {
			return 0;
		}
		double sum = 0;
		for (int i = 0; i < n; i++) {
			sum += x[i] * x[i];
		}
		return (float) Math.sqrt(sum / n);
	}
}
