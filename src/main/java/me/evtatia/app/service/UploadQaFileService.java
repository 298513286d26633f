/*
 * Posts a question or answer in the background, optionally first uploading one audio or video file
 * or a list of images to Qiniu storage with tokens fetched from the "token/qiniu" endpoint.
 * onHandleIntent reads the request from intent extras and starts an asynchronous chain:
 * requestToken, then uploadVideo or uploadImages with uploadImage, then submitQuestion. Most steps
 * run on the main thread through mainHandler. The IntentService worker thread blocks on lock until
 * finishUpload sets finished, which the chain calls when it succeeds or fails. Fields carry values
 * from one step to the next, so each step relies on what earlier steps stored.
 */
package me.evtatia.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.calmetro.evtatia.R;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.UpdateProgressEvent;
import me.evtatia.app.model.PairMode;
import me.evtatia.app.net.Api;
import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.util.PreferenceHelper;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.utils.Md5;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadQaFileService extends IntentService {
	/**
	 * Token requests, image uploads and the final submit are posted through this handler, so they
	 * run on the main thread rather than the IntentService worker.
	 */
	private static final Handler mainHandler = new Handler(
			Looper.getMainLooper());

	/**
	 * Filenames requested for an image upload, each the MD5 of a local path plus timestamp, and
	 * later sent as the "pics" list in submitQuestion.
	 */
	List<String> md5Names;


	/**
	 * Server-returned filenames, aligned by index with tokens and uploadList.
	 */
	List<String> uploadKeys;
	private List<String> uploadList = new ArrayList<String>();
	/**
	 * lock guards finished and uploadedCount, and onHandleIntent waits on it.
	 */
	private final Object lock = new Object();
	private boolean finished = false;
	/**
	 * uploadIndex is advanced by the uploadImages thread, and uploadedCount counts successful
	 * image completions.
	 */
	private int uploadIndex = 0;
	private int uploadedCount = 0;
	private int mediaType = 0;
	private String content;
	private int qType = 1;
	private int picCount = 0;
	private int mode = 0;

	private int duration = 0;
	private int snapMillisecond = 0;

	private String filePath;
	private String qaId;
	private String auid;
	String fileKey = "";

	String timestamp;

	private long fileSize;

	private String token = "";

	private List<String> tokens = new ArrayList<String>();

	private String fileName = "";
	String persistentId;
	private String cutImage;

	public UploadQaFileService() {
		super("uplpad_qa_service");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			if (null == intent)
				return;
			// Fields carry over from the previous intent because the service instance is reused.
			// Only these are reset here.
			clearUploadList();
			tokens.clear();
			fileName = "";
			cutImage = null;
			persistentId = null;
			finished = false;
			uploadIndex = 0;
			uploadedCount = 0;
			content = intent.getStringExtra("content");
			picCount = intent.getIntExtra("pic_count", 0);
			mediaType = intent.getIntExtra("media_type", 0);
			// May be null when the extra is absent, so later uses go through ListUtils.isEmpty or
			// a null check.
			uploadList = intent.getStringArrayListExtra("uploadList");

			filePath = intent.getStringExtra("filepath");
			duration = intent.getIntExtra("duration", 0);
			// An intent without "qtype" sends qtype 0.
			qType = intent.getIntExtra("qtype", 0);
			qaId = intent.getStringExtra("qaid");
			auid = intent.getStringExtra("auid");
			mode = intent.getIntExtra("mode", 0);
			// The default of -1 means no offset is sent, since only positive values are added to
			// the token request.
			snapMillisecond = intent.getIntExtra("snapMillisecond", -1);
			// The request kind follows from the extras: a file path means one media upload, a
			// non-empty uploadList means image uploads, and neither means a plain submit.
			if (!TextUtils.isEmpty(filePath)) {
				try {
					// File.length returns 0 for a missing file, so such a path reaches the size
					// check below rather than the catch.
					fileSize = new File(filePath).length();
				} catch (Exception e) {
					finishUpload();
				}
				// finishUpload() only sets the flag, so the early return is
				// still needed to skip the token request.
				if (fileSize == 0L) {
					// 如果打开本地文件失败的情况
					finishUpload();
					ToastUtil.showToast(R.string.open_file_error);
					return;
				}
				requestToken();
			} else if (!ListUtils.isEmpty(uploadList)) {
				requestToken();
			} else {
				submitQuestion();
			}

			// Keep the worker thread alive until the upload chain finishes
			synchronized (lock) {
				// The loop survives spurious wakeups and interrupts, and returning earlier would
				// let IntentService move on or stop while callbacks are still pending.
				while (!finished) {
					try {
						lock.wait();
					} catch (Exception e) {

					}
				}
			}

		} catch (Exception e) {
			finishUpload();
		}
	}

	/**
	 * Only sets the flag and wakes the waiter, so calling it more than once has no further effect.
	 */
	private void finishUpload() {
		synchronized (lock) {
			finished = true;
			lock.notifyAll();
		}
	}

	private void requestToken() {
		// The timestamp is mixed into each image name, so the same path gets a different name in
		// each request.
		timestamp = System.currentTimeMillis() + "";
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				ArrayList<PairMode> list = new ArrayList<PairMode>();
				try {

					if (!TextUtils.isEmpty(filePath)
							) {
						File file = new File(filePath);
						if (file.exists()) {
							long s = System.currentTimeMillis();
							// The file's MD5 becomes the requested filename, and if it is empty
							// the MD5 of the path string is used instead.
							fileKey = FileUtils2.getFileMd5(file);
							long e = System.currentTimeMillis();
						}

						list.add(new PairMode("filename",
								TextUtils.isEmpty(fileKey) ? Md5
										.md5(filePath) : fileKey));
						list.add(new PairMode("mediatype", mediaType));
						list.add(new PairMode("duration", duration));
						list.add(new PairMode("file_type", 6));
						if (snapMillisecond > 0) {
							list.add(new PairMode("offset", snapMillisecond));
						}
					} else if (!ListUtils.isEmpty(uploadList)) {
						md5Names = new ArrayList<String>();
						for (String s : uploadList) {
							md5Names.add(Md5.md5(s + timestamp));
						}
						Gson gson = new Gson();
						String filenames = gson.toJson(md5Names);
						list.add(new PairMode("filenames", filenames));
						list.add(new PairMode("mediatype", mediaType));
						list.add(new PairMode("file_type", 6));
					}
					Api.getInstance().get("token/qiniu", list,
							new Api.ApiCallBack() {

								@Override
								protected void onSuccess(String rsp) {
									super.onSuccess(rsp);
									try {
										if (!TextUtils.isEmpty(rsp)) {
											JSONObject jsonObject = new JSONObject(
													rsp);
											int statusCode = jsonObject
													.optInt("result");
											// Only result 1 continues, and any other result or an
											// empty response falls through to finishUpload.
											if (statusCode == 1) {
												JSONObject jsonData = jsonObject
														.optJSONObject("data");
												// Without a file it is an image post (as asked
												// above). The server returns one token and one
												// filename per image, in the same order as
												// uploadList, and uploadImage pairs them by index.
												if (TextUtils.isEmpty(filePath)) {
													uploadKeys = new ArrayList<String>();
													// getJSONArray throws when "token" is missing, and a
													// null data object throws too, and both reach the
													// catch and end the run.
													JSONArray jsonArray = jsonData
															.getJSONArray("token");
													for (int i = 0; jsonArray != null
															&& i < jsonArray
																	.length(); i++) {
														JSONObject tokenObject = jsonArray
																.optJSONObject(i);
														tokens.add(tokenObject
																.optString("token"));
														uploadKeys
																.add(tokenObject
																		.optString("filename"));
													}
													uploadImages();
												} else {
													// A file upload gets one token, the storage filename
													// and cut_img, which submitQuestion sends later.
													token = jsonData
															.optString("token");
													fileName = jsonData
															.optString("filename");
													cutImage = jsonData
															.optString("cut_img");
													uploadVideo();
												}
												// This return skips the finishUpload below, leaving
												// the chain running.
												return;
											}

										}
										finishUpload();
									} catch (Exception e) {
										LogUtil.logError(e.toString());
										finishUpload();
									}
								}

								@Override
								protected void onFailure() {
									super.onFailure();
									finishUpload();
								}

								@Override
								protected void onError(int errorCode) {
									super.onError(errorCode);
									finishUpload();
								}
							});
				} catch (Exception e) {
					LogUtil.logError(e.toString());
					finishUpload();
				}
			}
		});
	}

	private void uploadVideo() {
		try {
			String recordDir = FileUtils2.getRecorderDir();
			FileRecorder recorder = new FileRecorder(recordDir);
			// Builds the resume-record key from the upload key, the reversed absolute path and the
			// file length, so a changed file does not resume an old record; key "k", path "/a/b",
			// length 10 gives "k_._b/a/_._10".
			KeyGenerator keyGen = new KeyGenerator() {
				@Override
				public String gen(String key, File file) {
					return key + "_._" + new StringBuffer(file.getAbsolutePath())
							.reverse() + "_._" + file.length();
				}
			};
			Configuration config = new Configuration.Builder().recorder(
					recorder, keyGen).zone(Api.uploadZone()).build();
			UploadManager uploadManager = new UploadManager(config);
			UploadOptions opt = new UploadOptions(null,
					mediaType == 0 ? "audio/amr" : "video/mp4", false,
					new UpProgressHandler() {
						@Override
						public void progress(String key, double percent) {
							LogUtil.logError("Upload File to QiNiu progress"
									+ percent);
							// A percent of 0.425 becomes 42, stored under the path's MD5 in
							// preferences and posted as an UpdateProgressEvent.
							int progress = (int) (100 * percent);
							PreferenceHelper.getInstance().putInt(
									Md5.md5(filePath), progress);
							EvtaTiaApplication.getEventBus().post(
									new UpdateProgressEvent(progress));
						}
					}, null);
			uploadManager.put(filePath, fileName, token,
					new UpCompletionHandler() {

						@Override
						public void complete(String s, ResponseInfo info,
								JSONObject jsonObject) {
							// A null response means the upload failed and ends the run.
							if (null == jsonObject) {
								finishUpload();
							} else {
								LogUtil.logError(null != jsonObject ? jsonObject
										.toString() : "jsonObject is null");
								LogUtil.logError(TextUtils.isEmpty(s) ? "s is null"
										: s);
								// When the response has no persistentId, the hash is used in its
								// place.
								persistentId = jsonObject
										.optString("persistentId");
								if (TextUtils.isEmpty(persistentId)) {
									persistentId = jsonObject.optString("hash");
								}
								EvtaTiaApplication.getEventBus().post(
										new UpdateProgressEvent(false));
								PreferenceHelper.getInstance().putInt(
										Md5.md5(filePath), 100);
								Log.e("onSuccess_____", "\u4e0a\u4f20\u6210\u529f:"
										+ persistentId);
								submitQuestion();
							}

						}
					}, opt);
		} catch (Exception e) {
			e.printStackTrace();
			finishUpload();
		}
	}

	private void uploadImage(final int index) {
		// An index past either list ends the whole run.
		if (ListUtils.isEmpty(tokens) || index >= tokens.size()
				|| ListUtils.isEmpty(uploadList) || index >= uploadList.size()) {
			finishUpload();
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// If the key or token for this index is empty, the run ends without a submit.
					if (!TextUtils.isEmpty(uploadKeys.get(index))
							&& !TextUtils.isEmpty(tokens.get(index))) {
						// The MIME type comes from the path ending: ".png", "gif" or "bmp", and
						// anything else, such as "a.jpeg", stays image/jpg.
						String type = "image/jpg";
						if(!TextUtils.isEmpty(uploadList.get(index))){
							if(uploadList.get(index).endsWith(".png")){
								type = "image/png";
							}else if(uploadList.get(index).endsWith("gif")){
								type = "image/gif";
								
							}else if(uploadList.get(index).endsWith("bmp")){
								type = "image/bmp";
							}
						}
						UploadOptions opt = new UploadOptions(null, type, false,
								new UpProgressHandler() {
									@Override
									public void progress(String key, double percent) {

									}
								}, null);
						// Each image gets a fresh UploadManager with no recorder, so image uploads
						// are not resumed.
						UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(Api.uploadZone()).build());
						uploadManager.put(uploadList.get(index), uploadKeys.get(index),
								tokens.get(index), new UpCompletionHandler() {

									@Override
									public void complete(String key, ResponseInfo info,
											JSONObject jsonObject) {
										LogUtil.logError(null != jsonObject ? jsonObject
												.toString() : "jsonObject is null");
										LogUtil.logError(TextUtils.isEmpty(key) ? "s is null"
												: key);
										LogUtil.logError(null != info ? info.toString()
												: " responseInfo is null");
										// One failed image ends the run while others may still be
										// uploading, and no submit follows.
										if (null == info || !info.isOK()) {
											finishUpload();
										} else {
											// The submit runs once every image has succeeded.
											boolean allDone;
											synchronized (lock) {
												// The increment and comparison share the lock so
												// that, with 3 images, only the completion that
												// makes the count 3 triggers the single submit.
												uploadedCount++;
												allDone = uploadedCount == uploadList.size();
											}
											if (allDone)
												submitQuestion();
										}
									}
								}, opt);
					} else {
						finishUpload();
					}
				} catch (Exception e) {
					LogUtil.logError(e.toString());
					finishUpload();
				}
			}
		});

	}

	private void uploadImages() {
		// A separate thread spaces the image starts one second apart, and since uploadImage only
		// posts work, the loop never waits for an upload to finish; an exception such as an
		// interrupt ends the run.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (!ListUtils.isEmpty(uploadList)
							&& uploadIndex < uploadList.size()) {
						uploadImage(uploadIndex);
						uploadIndex++;
						Thread.sleep(1000);

					}
				} catch (Exception e) {
					finishUpload();

				}
			}
		}).start();

	}

	private void submitQuestion() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {

				FormEncodingBuilder builder = new FormEncodingBuilder();
				try {
					// A non-empty fileName means a file upload, whose key goes under "audio" or
					// "video", with any cut image sent both as cut_img and as a one-element JSON
					// "pics" list; otherwise the image names go as "pics".
					if(!TextUtils.isEmpty(fileName)){
						builder.add(mediaType == 0 ? "audio" : "video", fileName);
						if(!TextUtils.isEmpty(cutImage)){
							builder.add("cut_img", cutImage);
						    List<String> coverImageList = 	new ArrayList<String>();
						    coverImageList.add(cutImage);
						    builder.add("pics", new Gson().toJson(coverImageList).toString());
						}
					}else{
						if(!ListUtils.isEmpty(md5Names)){
							builder.add("pics", new Gson().toJson(md5Names).toString());
						}
					}
					if (!TextUtils.isEmpty(qaId))
						builder.add("qaid", qaId);
					if (!TextUtils.isEmpty(persistentId))
						builder.add("persistentId", persistentId);
					if (!TextUtils.isEmpty(auid)) {
						// auid is sent for every mode except 1.
						if (mode != 1)
							builder.add("auid", auid);
					}
					if(duration>0){
						builder.add("duration", duration+"");
					}
					if (!TextUtils.isEmpty(content))
						builder.add("content",
								content);
					builder.add("qtype", qType + "");
					// mode 1 posts to v2/qa/a, mode 2 to v2/qa/z, and any other mode to v2/qa/q.
					String url = "v2/qa/q";
					if (mode == 1)
						url = "v2/qa/a";
					else if (mode == 2) {
						url = "v2/qa/z";
					}
					Api.getInstance().post(url, builder.
									build(),
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									LogUtil.logError("最后post______" + msg.obj.toString());
									// msg.what 1 counts as success, and either outcome shows a
									// toast and then releases the waiting worker.
									if (msg.what != 1) {
										ToastUtil.showToast(
												getApplicationContext(),
												"失败,请稍候重试");
									} else {

										ToastUtil.showDefaultToast(
												getApplicationContext(),
												"提问成功", Toast.LENGTH_SHORT);
									}
									finishUpload();
								}
							});
				} catch (Exception e) {
					finishUpload();
					LogUtil.logError(e.toString());
				}
			}
		});
	}

	/**
	 * The null check is needed because getStringArrayListExtra leaves uploadList null when the
	 * extra is missing.
	 */
	private void clearUploadList() {
		if (null != uploadList)
			uploadList.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clearUploadList();
	}

}
