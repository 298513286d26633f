/*
 * Thin wrappers over android Log that print only while debugEnabled is true, which it is not by
 * default, and add an underscore suffix to the tag; logErrorAlways logs in every case.
 */
package me.evtatia.app.util;

import android.util.Log;

import java.io.IOException;

public class LogUtil
{
    static boolean debugEnabled = false;

    static String debugTag = "LogUtilDebug";
    static String releaseTag = "LogUtilRelease";
    

    public static void logInfo(String info)
    {
        if (debugEnabled)
            Log.i(debugTag + "______", info);
    }
    
    public static void logInfoWithTag(String tag, String info)
    {
        if (debugEnabled)
            Log.i(tag + "______", info);
    }
    
    public static void logError(String info)
    {
        if (debugEnabled)
            Log.e(debugTag + "______", info);
    }
    
    public static void logErrorWithTag(String tag, String info)
    {
        if (debugEnabled)
            Log.e(tag + "______", info);
    }
    
    public static void logErrorAlways(String info)
    {
        // Because + binds tighter than ?:, only releaseTag gets the underscore suffix, and
        // debugTag is used bare.
        Log.e(debugEnabled ? debugTag : releaseTag + "_______", info);
    }
    
    public static void logException(String tag, String msg, IOException e)
    {
        if (debugEnabled)
            Log.e(tag, msg, e);
    }
}
