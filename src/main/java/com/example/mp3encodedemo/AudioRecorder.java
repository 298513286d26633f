/*
 * Captures microphone PCM with AudioRecord on background threads, through one app-wide instance.
 * startRecordingWithOptions stops any running threads and builds a fresh AudioRecord. It hands
 * that recorder either to a RecordThread, which regroups reads into fixed blocks for an
 * AudioCallback, or to an AudioDataThread. In the second mode a FileWriteThread can run alongside
 * it, appending short buffers to a temp PCM file through its own Looper. The file path comes from
 * the context given to withContext. stopRecording asks each live thread to end and drops the
 * references.
 */
package com.example.mp3encodedemo;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.FileUtils2;

import org.cocos2dx.cpp.AudioData;
import org.cocos2dx.cpp.AudioDataHelper;

/**
 * 录音工具类
 * 
 */
public class AudioRecorder {
	
	private Context context;
	private RecordThread recordThread;
	private FileWriteThread fileWriteThread;
	private AudioDataThread audioDataThread;
	
	private AudioRecord audioRecord;
	
	private static AudioRecorder instance;
	
	private AudioRecorder() {}
	
	public static AudioRecorder getInstance() {
		if (instance == null) {
			synchronized (AudioRecorder.class) {
				if (instance == null) {
					instance = new AudioRecorder();
				}
			}
		}
		return instance;
	}
	
	public AudioRecorder withContext(Context context) {
		// Keeps only the first non-null context, so later calls cannot replace it; returns the
		// singleton for chaining.
		if (context != null && this.context == null) {
			this.context = context;
		}
		return instance;
	}
	
	public static String getTempPcmPath(Context context) {
		String directory = FileUtils2.getCacheDir(context, new String[]{"soundCache"});
		return directory + File.separator + "tempPcm.mpc";
	}
	
	public void startRecording(AudioCallback callback) {
		// Defaults are 32 kHz mono 16-bit PCM, a buffer of at least 8192 bytes and the
		// RecordThread path, and the temp PCM file is deleted.
		startRecordingWithOptions(callback, 32000, AudioFormat.CHANNEL_IN_MONO, 
				AudioFormat.ENCODING_PCM_16BIT, Math.max(8192, AudioRecord.getMinBufferSize(32000, 
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)), false, false, false);
	}
	
	/**
	 * 开始录音
	 * 
	 * @param callback
	 * @param sampleRateInHz
	 * @param channelConfig
	 * @param audioFormat
	 * @param bufferSize
	 * @param isUseDataThread
	 * @param isWriteFile
	 * @param append 是否追加
	 */
	public void startRecordingWithOptions(AudioCallback callback, int sampleRateInHz, 
			int channelConfig, int audioFormat, int bufferSize, boolean isUseDataThread, boolean isWriteFile, boolean append) {
		// Signals earlier threads to stop and drops them before the fields are reused; a
		// RecordThread releases its own AudioRecord when its loop exits.
		stopRecording();
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, 
				channelConfig, audioFormat, bufferSize);
		// Without append the temp PCM file is removed, so the session starts from an empty file.
		if (!append) {
			FileUtils2.deleteFile(getTempPcmPath(EvtaTiaApplication.getInstance()));
		}
		if (isUseDataThread) {
			// The writer thread starts only in data-thread mode, and the callback is not used on
			// this path.
			if (isWriteFile) {
				fileWriteThread = new FileWriteThread();
				fileWriteThread.setAppend(append);
				fileWriteThread.setOutputPath(getTempPcmPath(context));
				fileWriteThread.start();
			}
			audioDataThread = new AudioDataThread(audioRecord);
			audioDataThread.setBufferSize(bufferSize);
			audioDataThread.start();
		} else {
			recordThread = new RecordThread(audioRecord);
			recordThread.setCallback(callback);
			recordThread.setBufferSize(bufferSize);
			recordThread.start();
		}
	}
	
	public void stopRecording() {
		if (recordThread != null) {
			recordThread.stopRecording();
			recordThread = null;
		}
		if (audioDataThread != null) {
			audioDataThread.stopRecording();
			audioDataThread = null;
		}
		// quit posts a stop message to the writer's Looper; the stream is closed once that loop
		// returns.
		if (fileWriteThread != null) {
			fileWriteThread.quit();
			fileWriteThread = null;
		}
	}
	
	/**
	 * 录音线程
	 * 
	 *
	 */
	class RecordThread extends Thread {
		
		/**
		 * running drives the loop, and stopRequested remembers a stop that arrives before run
		 * reaches the loop.
		 */
		private volatile boolean running;
		private volatile boolean stopRequested;
		private AudioRecord audioRecord;
		private int bufferSize;
		private AudioCallback callback;
		
		public RecordThread(AudioRecord audioRecord) {
			this.audioRecord = audioRecord;
		}
		
		public void setBufferSize(int bufferSize) {
			this.bufferSize = bufferSize;
		}
		
		@Override
		public void run() {
			super.run();
			
			// Blocks handed to the callback are 8192 samples here, whatever the bufferSize field
			// holds.
			int bufferSize = 8192;
			int sampleRateInHz = 32000;
			short[] processBuffer = new short[bufferSize];
			int minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
			int processBufferIndex = 0;
			
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {// 初始化成功，开始录音
				audioRecord.startRecording();
				// If stopRecording already ran, the loop never starts.
				running = !stopRequested;
				while (running) {
					int readSize = 0;
					short[] shortBuffer = new short[minBufferSize];
					// Each read takes up to minBufferSize samples; results of zero or less are
					// skipped and the loop reads again.
					if ((readSize = audioRecord.read(shortBuffer, 0, minBufferSize)) > 0) {
						// While the block has room the samples are appended; otherwise the block
						// is topped up and emitted, and the rest is carried over.
						if (readSize + processBufferIndex < bufferSize) {
							System.arraycopy(shortBuffer, 0, processBuffer, processBufferIndex, readSize);
							processBufferIndex += readSize;
						} else {
							System.arraycopy(shortBuffer, 0, processBuffer, processBufferIndex, bufferSize - processBufferIndex);
							// Example: with 6000 samples gathered and 3000 read, delta is 2192 and
							// the full block is emitted; leftSize is 808, so times is 0 and those
							// 808 samples start the next block.
							int delta = bufferSize - processBufferIndex;
							
							// 处理当前的buffer
							int leftSize = readSize - delta;
							long timestamp = System.currentTimeMillis();
							if (callback != null)
								callback.onAudioData(processBuffer, timestamp);
							
							// 处理remain部分数据
							int times = leftSize / bufferSize;
							processBufferIndex = leftSize % bufferSize;
							
							// 每个buffer对应的时间间隔(ms)
							int usedTime = 64;
							
							int index = 0;
							// When one read leaves more than a whole block over, each extra full
							// block is emitted with a stamp 64 ms after the previous one.
							while (index < times) {
								short[] buffer = new short[bufferSize];
								System.arraycopy(shortBuffer, delta + bufferSize * index, buffer, 0, bufferSize);
								if (callback != null)
									callback.onAudioData(buffer, timestamp + usedTime * (index + 1));
								index++;
							}
							
							// A fresh array after each delivery lets the callback keep the array
							// it received.
							processBuffer = new short[bufferSize];
							if (processBufferIndex != 0)
								System.arraycopy(shortBuffer, delta + times * bufferSize, processBuffer, 0, processBufferIndex);
							
						}
					}
				}
				// Samples still in processBuffer at stop are not delivered; the recorder is
				// stopped and released on this thread.
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			} else {// 录音失败
				// onStopped is reported only here, when the AudioRecord failed to initialize.
				callback.onStopped();
				return;
			}
		}
		
		public void setCallback(AudioCallback callback) {
			this.callback = callback;
		}
		
		public void stopRecording() {
			// running is volatile, so the loop thread sees this change promptly.
			stopRequested = true;
			running = false;
		}
		
	}
	
	class AudioDataThread extends Thread {
		
		private AudioDataHelper dataHelper = AudioDataHelper.getInstance();
		
		private ArrayList<AudioData> audioDataQueue = new ArrayList<AudioData>();
		private boolean running;
		private AudioRecord audioRecord;
		private int bufferSize;

		private int chunkSize = 2048;
		private int hopSize = 64;
		private int flushIntervalMs = 150;
		private int maxQueueLength = 4;
		
		public AudioDataThread(AudioRecord audioRecord) {
			this.audioRecord = audioRecord;
		}
		
		public void setBufferSize(int bufferSize) {
			this.bufferSize = bufferSize;
		}
		
		public void stopRecording() {
			running = false;
		}
		
	}
	
	/**
	 * 文件写入线程
	 * 
	 *
	 */
	class FileWriteThread extends Thread {
		
		private String outputPath;
		private boolean append;
		private Handler handler;
		private boolean quitRequested;

		/**
		 * Synchronized with the check in run, so a quit that arrives before the handler exists is
		 * still honoured once the handler is created.
		 */
		synchronized void quit() {
			quitRequested = true;
			if (handler != null)
				handler.sendEmptyMessage(-1);
		}

		public void setOutputPath(String outputPath) {
			this.outputPath = outputPath;
		}
		
		public void setAppend(boolean append) {
			this.append = append;
		}
		
		@Override
		public void run() {
			super.run();
			
			FileOutputStream outputStream = null;
			
			try {
				// append keeps earlier PCM data; if opening fails, the thread ends without a
				// Looper and nothing is written.
				outputStream = new FileOutputStream(new File(outputPath), append);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (outputStream != null) {
				final FileOutputStream os = outputStream;
				// prepare must come before new Handler so the handler binds to this thread's
				// message queue.
				Looper.prepare();
				handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						// Message -1 stops the loop; message 1 carries a short[] that is converted
						// to bytes and flushed to the file at once.
						case -1:
							getLooper().quit();
							break;
						case 1:
							short[] shortBuffer = (short[]) msg.obj;
							try {
								os.write(FileUtils2.shortsToBytes(shortBuffer));
								os.flush();
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						default:
							break;
						}
					}
					
				};
				synchronized (this) {
					if (quitRequested)
						handler.sendEmptyMessage(-1);
				}
				// Handles messages here until quit, and only then closes the stream.
				Looper.loop();
				
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Both methods are empty by default, so callers override only what they need; onAudioData runs
	 * on the recording thread.
	 */
	public static abstract class AudioCallback {
		public void onAudioData(short[] audioData, long timeStamp) {}
		public void onStopped() {}
	}
}
