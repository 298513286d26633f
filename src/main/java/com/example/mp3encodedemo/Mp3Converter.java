/*
 * Converts an existing PCM file to MP3 off the calling thread, through one shared instance.
 * convert reports onStart and then starts an EncodeThread. That thread configures the native LAME
 * encoder and either passes both paths to native conversion or encodes chunk by chunk. The outcome
 * returns as a Handler message, and the listener receives it on the handler's thread.
 */
package com.example.mp3encodedemo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import me.evtatia.app.util.FileUtils2;

/**
 * 使用LAME转码mp3单例工具
 * 
 * 使用 
 * 	Mp3Converter.getInstance().withContext(context).convert(pcmPath, fileName);
 * 
 *
 */
public class Mp3Converter {
	
	private EncodeListener listener;
	private Context context;
	private EncodeThread encodeThread;
	
	private static Mp3Converter instance;
	
	private Mp3Converter() {}
	
	public static Mp3Converter getInstance() {
		if (instance == null) {
			synchronized (Mp3Converter.class) {
				if (instance == null) {
					instance = new Mp3Converter();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Unlike AudioRecorder, each call replaces the stored context.
	 */
	public Mp3Converter withContext(Context context) {
		this.context = context;
		return instance;
	}
	
	public void setListener(EncodeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Created with the instance and bound to the Looper of the thread that first calls
	 * getInstance, which therefore needs one; listener callbacks run on that thread, with 21
	 * carrying the MP3 path and 22 signalling failure.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 21: // 转码完成
				if (listener != null)
					listener.onFinished((String) msg.obj);
				break;
			case 22: // 转码失败
				if (listener != null)
					listener.onError();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * 将已存在的pcm文件转成mp3
	 * 
	 * @param pcmPath
	 * @param mp3Path
	 */
	public void convert(String pcmPath, String mp3Path) {
		// onStart runs synchronously on the caller's thread before encoding begins.
		if (listener != null)
			listener.onStart();
		// 模式0: 由LAME直接转换整个文件
		encodeThread = new EncodeThread(handler, pcmPath, getSoundFilePath(context, mp3Path), 0);
		encodeThread.start();
	}
	
	/**
	 * 获取输出mp3的路径
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public String getSoundFilePath(Context context, String fileName) {
		String directory = FileUtils2.getCacheDir(context, new String[]{"soundCache"});
		// Example: fileName "take1" becomes take1.mp3 inside the soundCache cache directory.
		String file = fileName + ".mp3";
		return directory + File.separator + file;
	}
	
	public class EncodeThread extends Thread {
		
		private Handler handler;
		private String inputPath;
		private String outputPath;
		private JNIMp3Encode encoder = new JNIMp3Encode();
		
		private int channels = 1;
		private int sampleRate = 32000;
		private int bitRate = 128;
		private int mode;
		
		public EncodeThread(Handler handler, String inputPath, String outputPath, int mode) {
			this.handler = handler;
			this.inputPath = inputPath;
			this.outputPath = outputPath;
			this.mode = mode;
		}
		
		@Override
		public void run() {
			// Configures the encoder as mono, 32000 Hz, bit rate 128, before either mode runs.
			encoder.init(channels, sampleRate, bitRate);
			
			try {
				if (mode == 1) {// 模式1: 按缓冲区逐块编码
					FileInputStream fis = new FileInputStream(inputPath);
					FileOutputStream fos = new FileOutputStream(outputPath);
					// Mode 1 reads half of AudioConfig.minBufferSize bytes per chunk and writes
					// each encoded chunk as soon as it is produced.
					byte[] buffer = new byte[AudioConfig.minBufferSize / 2];
					while (fis.read(buffer) != -1) {
						short[] shortBuffer = FileUtils2.toShortArray(buffer);
						if (shortBuffer != null)
							fos.write(encoder.encode(shortBuffer, shortBuffer.length));
					}
					
					fos.close();
					fis.close();
				} else {
					encoder.convert(inputPath, outputPath);
				}
				
				// Any exception thrown in either mode skips this success message and sends 22
				// instead.
				Message msg = handler.obtainMessage(21);
				msg.obj = outputPath;
				msg.sendToTarget();
				
				encoder.destroy();
			} catch (Exception e) {
				handler.sendEmptyMessage(22);
			}
		}
		
	}
	
	public static class EncodeListener {
		public void onStart() {}
		public void onFinished(String mp3Path) {}
		public void onError() {}
	}
}
