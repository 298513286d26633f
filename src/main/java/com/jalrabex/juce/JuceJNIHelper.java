/*
 * Static bridge to the juce_jni native library for recording and PCM playback. Each float block
 * given to reciveRecordData is checked for silence, posted to a writer thread that appends it to a
 * file as 16-bit samples, and regrouped into 2048-sample AudioData packages. Those packages go to
 * AudioDataHelper and to an optional listener. File writing needs creatWriteFile and
 * startWriteFileThread before recording and stopWriteFile after it. startRecordWithCheck and
 * checkVoiceHasEffect raise MSG_RECORD_ERROR on the main thread when data or nonzero samples stop
 * for 3 s, and playRecord plays the file back.
 */
package com.jalrabex.juce;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.FileUtils2;

import org.cocos2dx.cpp.AudioData;
import org.cocos2dx.cpp.AudioDataHelper;

public class JuceJNIHelper {
	public static final String DEBUG_TAG = "JuceAudio";
	public static final String SOUND_FILE_NAME = "tempPcm";
	public static final long CHECK_TIME = 3 * 1000;

	public static final int MSG_RECORD_ERROR = 10;
	static {
		// Runs at class initialization, so the native methods are bound before any call; if the
		// library is missing, class initialization fails.
		System.loadLibrary("juce_jni");
	}

	private static final int timeStep = 0;

	private static final int dataPackageSize = 2048;

	private static boolean needWriteFile;
	private static boolean hasVoice;

	/**
	 * Holds the package being filled across calls; length counts its filled samples and stays
	 * below 2048 after every call to reciveRecordData.
	 */
	private static float[] data = new float[dataPackageSize];
	private static int length = 0;
	private static AudioDataHelper adh = AudioDataHelper.getInstance();

	public static void reciveLatencyTime(long time) {
	}

	public static void reciveRecordData(float[] data, long time) {
		// This is set for any block, even an all-zero one; silence inside blocks is caught by
		// checkVoiceHasEffect instead.
		hasVoice = true;
		checkVoiceHasEffect(data);
		if(mWriteHandler!=null){
			mWriteHandler.sendMessage(mWriteHandler.obtainMessage(1, data));
		}
		
		// Moves the timestamp back by the block's length at 32 kHz plus delayTime: 1024 samples
		// with delayTime 10 turn time 1000 into 1000 - (32 + 10) = 958.
		time = (long) (time - ((data.length / 32000.0 * 1000) + delayTime));
		int readOffset = 0;
		int readSize = data.length;
		if (recordFile&&dos!=null) {
			for(int i=0;i<data.length;i++){
				try {
					dos.writeFloat(data[i]);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (readSize >= 0) {
			// The test is strict, so a block that exactly completes the package (length 1024 plus
			// 1024) takes the else branch, emits the package and leaves length 0.
			if (length + readSize < dataPackageSize) {
				System.arraycopy(data, readOffset, JuceJNIHelper.data, length,
						readSize);
				length += readSize;
			} else {
				// Fills the rest of the current package: with length 1500 and 1024 new samples,
				// 548 are copied here, leaving readSize 476, no further full packages and a
				// 476-sample tail.
				System.arraycopy(data, readOffset, JuceJNIHelper.data, length,
						dataPackageSize - length);
				time = (long) (time - ((double) length / dataPackageSize) * timeStep);
				readOffset += dataPackageSize - length;
				readSize -= dataPackageSize - length;

				AudioData afi = new AudioData();
				afi.setTime(time);
				afi.setData(JuceJNIHelper.data);
				adh.addData(afi);
				if(receivePackageData != null){
					receivePackageData.onReceivePackageData(afi);
				}
				// The remaining samples are split into full packages, each stamped 64 ms (2048
				// samples at 32 kHz) after the previous one, plus a tail kept for the next call.
				int iterNum = readSize / dataPackageSize;
				int tailSize = readSize % dataPackageSize;
				for (int i = 0; i < iterNum; i++) {
					JuceJNIHelper.data = new float[dataPackageSize];
					System.arraycopy(data, readOffset + i * dataPackageSize,
							JuceJNIHelper.data, 0, dataPackageSize);
					afi = new AudioData();
					afi.setTime(time + ((i + 1) * 64));
					afi.setData(JuceJNIHelper.data);
					adh.addData(afi);
					if(receivePackageData != null){
						receivePackageData.onReceivePackageData(afi);
					}
				}
				// A new array is allocated so that later samples are never copied into an array
				// already passed to setData.
				JuceJNIHelper.data = new float[dataPackageSize];
				if (tailSize != 0) {
					System.arraycopy(data, readOffset + iterNum
							* dataPackageSize, JuceJNIHelper.data, 0, tailSize);
				}
				length = tailSize;
			}
		} else {
			Log.e("GetAudio", "read len = " + readSize);
		}
	}
	
	private static int delayTime = 0;
	public static void setDelayTime(int delay){
		delayTime = delay;
		
	}
	
	public static int getDelayTime(){
		return delayTime;
	}

	public static void recivePlayBeginTime(long time) {
	}

	public static native void startRecord();

	public static native void stopRecord();

	public static native void startPlayPCM();

	public static native void stopPlayPCM();

	public static native long getPlayingTimeMS();

	public static native void pcmSeekTo(long pos);

	/**
	 * 设置播放的pcm路径
	 * 
	 * @param path
	 */
	public static native void setPlayPCMPath(String path);

	public static native void clearPCMPath();

	private static FileOutputStream fos;
	private static BufferedOutputStream bos;
	private static DataOutputStream dos;
	private static Handler mWriteHandler;
	private static Thread mWriteThread;

	public static String getSoundPcmFilePath(Context context) {
		return FileUtils2.getCacheDir(context, new String[] { "soundCache" }) + File.separator + SOUND_FILE_NAME + ".mpc";
	}

	public static void creatWriteFile() {
		// This replaces the default filepath, so playRecord afterwards reads this cache file.
		filepath = getSoundPcmFilePath(EvtaTiaApplication.getInstance());
		FileUtils2.prepareFile(filepath);
		try {
			// Each recording starts the file afresh.
			fos = new FileOutputStream(new File(filepath), false);
		} catch (FileNotFoundException e) {
			// 如果创建的文件路径有误
			e.printStackTrace();
			return;
		}
	}

	public static void startWriteFileThread() {
		if (mWriteThread == null || !mWriteThread.isAlive()) {
			mWriteThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					// The handler is assigned only once the new thread runs, so blocks arriving
					// just after start() are not queued.
					mWriteHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 1) {
								writeRecordFile((float[]) msg.obj);
							} else if (msg.what == 2) {
								// Message 2 closes the stream after the writes queued before it, then
								// ends this thread's loop, and the handler is cleared so later
								// recordings stop posting to it.
								if (msg.obj != null) {
									closeWriteFile((FileOutputStream) msg.obj);
								}
								Looper.myLooper().quit();
								mWriteHandler = null;
							}
						}
					};
					Looper.loop();
				}
			});
			mWriteThread.start();
		}
	}

	/**
	 * Runs on the writer thread for message 1; fos is checked again under its lock because
	 * closeWriteFile may clear it between the two checks.
	 */
	private static synchronized void writeRecordFile(float[] obj) {
		if (fos != null) {
			synchronized (fos) {
				if (fos == null || obj == null || obj.length <= 0) {
					return;
				}
				// For example, 0.5 becomes 16383.5 and is stored as 16383, while -1.0 gives
				// -32767.
				short[] temp = new short[obj.length];
				for (int i = 0; i < obj.length; i++) {
					// A sample in [-1, 1] is scaled to the 16-bit range, then truncated to short.
					temp[i] = (short) (obj[i] * 0x7fff);
				}
				try {
					fos.write(FileUtils2.shortsToBytes(temp));
					fos.flush();
				} catch (IOException e) {
					// 写入文件时发生错误
					e.printStackTrace();
				}

			}
		}
	}

	public static void stopWriteFile() {
		if (fos != null) {
			synchronized (fos) {
				if (fos == null) {
					return;
				}
				if (mWriteHandler != null) {
					// The writer thread closes the stream after its queued writes and then quits.
					mWriteHandler.sendMessage(mWriteHandler.obtainMessage(2, fos));
				} else {
					closeWriteFile(fos);
				}
			}
		}
	}

	private static void closeWriteFile(FileOutputStream stream) {
		synchronized (stream) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// fos is cleared only if it is still this stream, so a stream opened by a later
			// creatWriteFile stays open.
			if (fos == stream) {
				fos = null;
			}
		}
	}

	private static String filepath = Environment.getExternalStorageDirectory().getPath() + File.separator + "sound.pcm";

	/**
	 * Blocks the caller until the whole file is written to a 32 kHz mono 16-bit stream track,
	 * matching the rate assumed in reciveRecordData.
	 */
	public static void playRecord() {
		AudioTrack mAudioTrack;
		int frequency = 32000;
		int channel = AudioFormat.CHANNEL_OUT_MONO;
		int sampBit = AudioFormat.ENCODING_PCM_16BIT;
		int bufferSize = 2048;
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, channel, sampBit, bufferSize,
				AudioTrack.MODE_STREAM);
		mAudioTrack.play();
		try {
			InputStream is = new FileInputStream(filepath);
			BufferedInputStream bis = new BufferedInputStream(is);
			DataInputStream dis = new DataInputStream(bis);
			// Each sample takes 2 bytes in the file, little-endian as writeRecordFile writes
			// them; available() sizes the read.
			int len = is.available() / 2;
			short[] samples = new short[len];
			for (int i = 0; i < len; i++) {
				// DataInputStream reads big-endian, so each value is byte-swapped.
				samples[i] = Short.reverseBytes(dis.readShort());
			}
			mAudioTrack.write(samples, 0, samples.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAudioTrack.release();
	}

	private static boolean startCheckVoice;

	private static TimerTask mTimerTask;

	/**
	 * Runs on the main thread, so onNoVoiceCallback is delivered there even though the timer task
	 * and checkVoiceHasEffect post from other threads.
	 */
	private static Handler mMainHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RECORD_ERROR:
				// The flag is cleared before the callback, so the callback fires at most once per
				// setStartCheckVoice(true).
				if (isStartCheckVoice()) {
					setStartCheckVoice(false);
					if (voiceCheck != null)
						voiceCheck.onNoVoiceCallback();
				}
				break;
			}
		}

	};

	private static long startRecordVoiceTime = System.currentTimeMillis();

	public static void stopRecordWithCheck() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		stopRecord();
	}

	private static Timer mTimer = new Timer();

	public static void startRecordWithCheck() {
		hasVoice = false;
		startRecordVoiceTime = System.currentTimeMillis();
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				// Each run clears hasVoice, so any 3 s period without a call to reciveRecordData
				// posts MSG_RECORD_ERROR.
				if (!hasVoice) {
					mMainHandler.obtainMessage(MSG_RECORD_ERROR).sendToTarget();
				}
				hasVoice = false;
			}
		};
		mTimer.schedule(mTimerTask, CHECK_TIME, CHECK_TIME);
		startRecord();
	}

	private static void checkVoiceHasEffect(float[] data) {
		for (float f : data) {
			Log.d("------>", "f=" + f);
			if (f != 0) {
				startRecordVoiceTime = System.currentTimeMillis();
				break;
			}
		}
		long currentTimeMillis = System.currentTimeMillis();
		// For example, zeros only since 10000 ms with the time now 13500 ms gives a 3500 ms gap,
		// which posts an error and resets the time so the next error comes no sooner than 3 s
		// later.
		if (currentTimeMillis - startRecordVoiceTime > CHECK_TIME) {
			startRecordVoiceTime = currentTimeMillis;
			mMainHandler.obtainMessage(MSG_RECORD_ERROR).sendToTarget();
		}
	}

	private static boolean recordFile = false;

	/**
	 * 是否开始检查录音
	 * 
	 * @return
	 */
	public static boolean isStartCheckVoice() {
		return startCheckVoice;
	}

	public static void setStartCheckVoice(boolean startCheckVoice) {
		JuceJNIHelper.startCheckVoice = startCheckVoice;
	}

	public interface IVoiceCheck {
		void onNoVoiceCallback();
	}

	private static IVoiceCheck voiceCheck;

	public static void setVoiceCheck(IVoiceCheck voiceCheck) {
		JuceJNIHelper.voiceCheck = voiceCheck;
	}
	
	
	/**
	 * Called synchronously inside reciveRecordData for each completed 2048-sample package, after
	 * it is added to AudioDataHelper.
	 */
	public interface IReceivePackageData {
		void onReceivePackageData(AudioData afi);
	}

	private static IReceivePackageData receivePackageData;

	public static void setReceivePackageData(IReceivePackageData receivePackageData) {
		JuceJNIHelper.receivePackageData = receivePackageData;
	}
	
}
