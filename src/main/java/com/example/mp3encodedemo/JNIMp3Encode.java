/*
 * Binds the native mp3lame methods, loaded at class init; init must precede encode or convert.
 */
package com.example.mp3encodedemo;

public class JNIMp3Encode {

	static {  
		System.loadLibrary("mp3lame");  
	}  

	public native byte[] encode(short[] bufferLeft, int samples);  

	public native void init(int channels, int samplerate, int brate);  
	public native void convert(String inPath, String outPath);

	public native void destroy();  
}
