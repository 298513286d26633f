// Stand-in for the Umeng analytics SDK's MobclickAgent (not served by any registry): events are
// written to the log instead of being sent to Umeng.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        if (debugMode || Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "event " + eventId + (label == null ? "" : " " + label));
        }
    }

    public static void onResume(Context context) {
        if (debugMode || Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "resume " + context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        if (debugMode || Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "pause " + context.getClass().getSimpleName());
        }
    }

    /**
     * Umeng's call saves pending statistics before the process is killed; this one only logs, even
     * with debug mode off.
     */
    public static void onKillProcess(Context context) {
        Log.d(TAG, "kill process");
    }
}
