/*
 * Caches the default display's metrics in a lazily created instance and offers screen-side and
 * text-measuring helpers. setContext reads the metrics from the first non-null Context only. Until
 * then the size getters read unfilled metrics, and later calls, even after rotation, leave the
 * values unchanged.
 */
package me.evtatia.app.util2;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenMetrics {
	private Context context;
	private DisplayMetrics metrics;
	private static ScreenMetrics instance;

	protected ScreenMetrics() {
		metrics = new DisplayMetrics();
	}

	public static ScreenMetrics getInstance() {
		if (instance == null) {
			synchronized (ScreenMetrics.class) {
				if (instance == null) {
					instance = new ScreenMetrics();
				}
			}
		}

		return instance;
	}

	public float getDensity() {
		return metrics.density;
	}

	public ScreenMetrics setContext(Context c) {
		if (this.context == null && c != null) {
			this.context = c;
			WindowManager wm = (WindowManager) c
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			return instance;
		} else {
			return instance;
		}
	}

	public int getWidth() {
		return metrics.widthPixels;
	}

	public int getHeight() {
		return metrics.heightPixels;
	}

	/**
	 * Minimum of width and height; getLongSide is the maximum, so a 1080x1920 screen gives 1080
	 * and 1920.
	 */
	public int getShortSide() {
		return metrics.widthPixels <= metrics.heightPixels ? metrics.widthPixels
				: metrics.heightPixels;
	}

	public int getLongSide() {
		return metrics.widthPixels >= metrics.heightPixels ? metrics.widthPixels
				: metrics.heightPixels;
	}

	/**
	 * Width of the text's pixel bounds from getTextBounds, or 0 for null or empty text.
	 */
	public static float measureTextWidth(Paint paint, String text) {
		if (TextUtils.isEmpty(text))
			return 0;

		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return Math.abs(bounds.right - bounds.left);
	}

	public static float measureTextHeight(Paint paint, String text) {
		if (TextUtils.isEmpty(text))
			return 0;

		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return Math.abs(bounds.top - bounds.bottom);
	}
	
	/**
	 * Scales by 10^places, rounds, then scales back: roundTo(3.14159, 2) gives 314.159, then 314,
	 * then 3.14.
	 */
	public float roundTo(double original, int places){
		double val = Math.round(original * Math.pow(10.0, places)) / Math.pow(10.0, places);
		
		return (float)val;
	}
}
