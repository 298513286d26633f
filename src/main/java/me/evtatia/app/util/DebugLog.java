/*
 * Gates two debug loggers on a static flag that starts true and has no setter in this class.
 */
package me.evtatia.app.util;

import android.util.Log;

public class DebugLog {

	private static Boolean enabled = true;

	public static void logVerbose(Object msg) {
		if(enabled) {
			Log.e("DEBUG(V)", "" + msg);
		}
	}

	public static void logDebug(Object msg) {
		if(enabled) {
			String file = "";

			StackTraceElement[] elements = Thread.currentThread().getStackTrace();

			// Index 3 is taken as the caller's frame; a shorter trace leaves the location prefix
			// empty.
			if (elements.length >= 4) {
				StackTraceElement e = elements[3];
				file = e.getFileName() + ":" + e.getLineNumber() + ":<" + e.getMethodName() + ">";
			}

			Log.d("DEBUG(D)", file + msg);
		}
	}
}
