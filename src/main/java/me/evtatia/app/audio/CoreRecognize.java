/*
 * Declares the native tuning calls used by ToneRecognizer; the static block loads both native
 * libraries the first time the class is used, before any native method can run.
 */
package me.evtatia.app.audio;

/**
 * jni 后使用的library 需提供此类 必须为CoreRecognize
 */
public class CoreRecognize {

	static {
		System.loadLibrary("AudioAnalyze");
		System.loadLibrary("iguitarsound");
	}
  
   //调谐
	public native static ToneData tune(float[] recData,int recSize,float fs,int[] harnmonics);
	/**
	 * Same as the overload above but without a harmonics array.
	 */
	public native static ToneData tune(float[] recData,int recSize,float fs);
	public native static float[] covertInt16ToFloat(short[] shortBuffer);
	public native static void setFilterDB(float db);
}
