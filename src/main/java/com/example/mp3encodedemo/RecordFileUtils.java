/*
 * Gives the recording path by asking JuceJNIHelper for the PCM file path of the given context. The
 * singleton holds no state, and getRecordPath is static, so callers need no instance.
 */
package com.example.mp3encodedemo;

import android.content.Context;

import com.jalrabex.juce.JuceJNIHelper;

/**
 * Where a game take is recorded: the PCM file the JUCE recorder writes (soundCache/tempPcm.mpc).
 */
public class RecordFileUtils {

	private static RecordFileUtils instance;

	private RecordFileUtils() {}

	public static synchronized RecordFileUtils getInstance() {
		if (instance == null) {
			instance = new RecordFileUtils();
		}
		return instance;
	}

	public static String getRecordPath(Context context) {
		return JuceJNIHelper.getSoundPcmFilePath(context);
	}
}
