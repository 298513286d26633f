/*
 * Process-wide singleton around Mp3Converter. init stores the context and setOnEncodeListener
 * stores the listener, and each encode hands both to Mp3Converter's shared instance before
 * converting, so both must be set before encode is called.
 */
package com.example.mp3encodedemo;

import android.content.Context;

/**
 * Saves a recorded PCM file as MP3: encode(pcmPath, name) converts it through Mp3Converter into
 * soundCache/name.mp3 and reports to the listener set here.
 */
public class Mp3Encoder {

	private static Mp3Encoder instance;

	private Context context;
	private Mp3Converter.EncodeListener listener;

	private Mp3Encoder() {}

	public static synchronized Mp3Encoder getInstance() {
		if (instance == null) {
			instance = new Mp3Encoder();
		}
		return instance;
	}

	public Mp3Encoder init(Context context) {
		this.context = context;
		return this;
	}

	public void setOnEncodeListener(Mp3Converter.EncodeListener listener) {
		this.listener = listener;
	}

	public void encode(String pcmPath, String name) {
		Mp3Converter converter = Mp3Converter.getInstance().withContext(context);
		// The listener is applied again on every call, so a listener changed between encodes takes
		// effect on the next one.
		converter.setListener(listener);
		converter.convert(pcmPath, name);
	}
}
