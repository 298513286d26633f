/*
 * Uploads a lesson's video and material files to Qiniu storage one at a time, then writes the
 * resulting URLs and the lesson's event data back to the server. onHandleIntent runs on the
 * IntentService worker thread. It resets state, reads the UpdateLessonInfo extra, builds the file
 * list in prepareUploads, requests tokens, and then blocks on lock until signalDone sets finished.
 * The network work runs on a main-looper Handler in a fixed order: token request, uploadFile(0),
 * one URL update per completed file chained to the next index, and after the last file
 * updateLessonEventData. Every failure path ends in signalDone, which releases the worker thread
 * so the next queued intent can run. The list, map and bitData fields are shared between the
 * worker thread and the main thread.
 */
package me.evtatia.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.event.UpdateProgressEvent;
import me.evtatia.app.model.PairMode;
import me.evtatia.app.model.local.BIT;
import me.evtatia.app.model.local.ParseUtil;
import me.evtatia.app.model.local.UpdateLessonInfo;
import me.evtatia.app.model.local.UpdateMaterialInfo;
import me.evtatia.app.net.Api;
import me.evtatia.app.utils.DownloadLessonsHelper;
import me.evtatia.app.utils.MessageObj;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadLessonsFileService extends IntentService {

    /**
     * lock and finished act as a one-shot latch for each intent; finished is set only inside
     * signalDone while holding lock.
     */
    private final Object lock = new Object();
    private boolean finished = false;
    /**
     * filePaths, uploadTokens and fileKeys are parallel by position: entry i of each belongs to
     * the same upload.
     */
    private List<String> filePaths;
    private List<String> uploadTokens;
    private List<String> fileKeys;
    private UpdateLessonInfo lessonInfo;
    private BIT bitData;
    private int uploadIndex = 0;
    /**
     * Filled from the first token entry that has a non-empty value; because it is written only
     * while empty, that value persists across later intents handled by this instance.
     */
    private String downloadBaseUrl = "";

    //本地文件路径 -> 上传任务;
    private HashMap<String, UploadTask> uploadTaskMap = new HashMap<String, UploadTask>();

    /**
     * Every API call and upload is started from this main-looper handler, so their callbacks run
     * on the main thread; it is also passed to MessageObj for the per-file update replies.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {

            }
        }
    };


    public UploadLessonsFileService() {
        super("uplpad_lessons_service");
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }


    /**
     * The video, when videoPath is set, goes first at filePaths position 0, followed by each
     * non-null material in order. For example, videoPath set and items [m0, null, m2] give three
     * paths with task indexes 0, 0 and 2, because a material's index is its item position, not its
     * filePaths position. The map is keyed by local path, so a repeated path keeps only its last
     * task.
     */
    void prepareUploads() {
        if (lessonInfo != null) {
            String localPath = null;
            if (!TextUtils.isEmpty(lessonInfo.videoPath)) {
                UploadTask uploadTask = new UploadTask();
                localPath = DownloadLessonsHelper.getLessonPath(lessonInfo.lessonId, 0) + lessonInfo.videoPath;
                uploadTask.lessonId = lessonInfo.lessonId;
                uploadTask.index = 0;
                uploadTask.type = 1;
                filePaths.add(localPath);
                uploadTaskMap.put(localPath, uploadTask);
            }
            // An empty item list returns here, before event_data is decoded, so bitData stays null
            // and updateLessonEventData finishes without posting.
            if (ListUtils.isEmpty(lessonInfo.items)) {
                return;
            }
            int size = lessonInfo.items.size();
            for (int i = 0; i < size; i++) {
                UpdateMaterialInfo updateMaterialInfo = lessonInfo.items.get(i);
                if (updateMaterialInfo == null) {
                    continue;
                }
                UploadTask uploadTask = new UploadTask();
                localPath = updateMaterialInfo.filePath;
                // For a material, the lessonId field holds the ResId as text; it is later matched
                // against BIT resource ids and sent to updateMaterial.
                uploadTask.lessonId = updateMaterialInfo.ResId + "";
                uploadTask.index = i;
                uploadTask.type = 0;
                filePaths.add(localPath);
                uploadTaskMap.put(localPath, uploadTask);
            }
            String lessonEventData = lessonInfo.event_data;

            if (TextUtils.isEmpty(lessonEventData)) {
                return;
            }
            // event_data is decoded as Base64, then URL-decoded as UTF-8 JSON, then parsed into
            // bitData. Malformed Base64 throws out of this method, and onHandleIntent's catch
            // calls signalDone.
            byte[] bytes = Base64.decode(lessonEventData, Base64.DEFAULT);
            try {
                // new String(bytes) uses the platform default charset.
                String json = new String(bytes);
                String jsonOrigin = URLDecoder.decode(json, "UTF-8");
                bitData = ParseUtil.parseBIT(jsonOrigin);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        LogUtil.logError("Map____Size________" + uploadTaskMap.size());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            try {
                // An IntentService reuses one instance for queued intents, so the per-intent
                // fields are cleared before each run.
                resetState();
                finished = false;
                uploadIndex = 0;
                bitData = null;
                lessonInfo = (UpdateLessonInfo) intent.getSerializableExtra("upload_lesson_info");
                prepareUploads();
                // With no files, signalDone runs at once, so the wait loop below exits without
                // blocking.
                if (!ListUtils.isEmpty(filePaths)) {
                    requestTokens();
                } else {
                    signalDone();
                }
                // Keeps the worker thread, and so the service, alive while the asynchronous chain
                // runs on the main thread. The while loop guards against spurious wakeups. If
                // signalDone ran first, finished is already true and no wait happens.
                synchronized (lock) {
                    while (!finished) {
                        try {
                            lock.wait();
                        } catch (Exception ignored) {
                        }
                    }
                }

            } catch (Exception e) {
                signalDone();
            }

        }

    }

    private void requestTokens() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    // The request sends only "count", the number of files. A reply with error 0
                    // carries a data array of objects holding token, key and download_base_url.
                    ArrayList<PairMode> pairs = new ArrayList<>();
                    if (!ListUtils.isEmpty(filePaths)) {
                        int length = filePaths.size();
                        pairs.add(new PairMode("count", length));
                    }
                    Api.getInstance().getTokens(pairs, new Api.ApiCallBack() {
                        @Override
                        protected void onSuccess(String res) {
                            super.onSuccess(res);
                            try {
                                if (TextUtils.isEmpty(res)) {
                                    signalDone();
                                    return;
                                }
                                JSONObject object = new JSONObject(res);
                                int error = object.optInt("error");
                                if (error == 0) {
                                    fileKeys = new ArrayList<>();
                                    uploadTokens = new ArrayList<>();
                                    // A missing "data" array or a non-object entry throws inside
                                    // this try block and ends the batch through signalDone.
                                    JSONArray array = object.getJSONArray("data");
                                    int len = array == null ? 0 : array.length();
                                    JSONObject tokenObj = null;
                                    for (int i = 0; i < len; i++) {
                                        tokenObj = array.optJSONObject(i);
                                        uploadTokens.add(tokenObj.optString("token"));
                                        fileKeys.add(tokenObj.optString("key"));
                                        if (TextUtils.isEmpty(downloadBaseUrl)) {
                                            downloadBaseUrl = tokenObj.optString("download_base_url");
                                        }
                                    }
                                    // Tokens may be fewer than files; uploadFile checks the index
                                    // against the token and path lists and jumps to the event-data
                                    // step once the index falls outside either list.
                                    startUpload();
                                } else {
                                    signalDone();
                                }
                            } catch (Exception e) {
                                LogUtil.logError(e.toString());
                                signalDone();
                            }
                        }

                        @Override
                        protected void onFailure() {
                            super.onFailure();
                            signalDone();
                        }

                        @Override
                        protected void onError(int errorCode) {
                            super.onError(errorCode);
                            signalDone();
                        }
                    });
                } catch (Exception e) {
                    LogUtil.logError(e.toString());
                    signalDone();
                }
            }
        });

    }

    /**
     * 逐个文件得上传
     *
     * @param index
     */
    private void uploadFile(final int index) {
        // For example, 3 files and 2 tokens: index 2 fails the check, so no third upload happens
        // and event data is sent instead.
        if (!ListUtils.isValidIndex(uploadTokens, index) || !ListUtils.isValidIndex(filePaths, index)) {
            updateLessonEventData();
            return;
        }

        final String filePath = filePaths.get(index);
        final String key = fileKeys.get(index);
        final String token = uploadTokens.get(index);


        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // One empty key or token ends the whole batch, not just this file.
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(token)) {
                        signalDone();
                        return;
                    }
                    // The FileRecorder stores resumable upload state. Its record name is the key,
                    // the reversed absolute path and the file length, so key "k", path "/a/b.mp4"
                    // and length 100 give "k_._4pm.b/a/_._100", and a change in file length starts
                    // a new record.
                    String recordPath = FileUtils2.getRecorderDir();
                    FileRecorder recorder = new FileRecorder(recordPath);
                    KeyGenerator keyGen = new KeyGenerator() {
                        @Override
                        public String gen(String key, File f) {
                            return key + "_._" + new StringBuffer(f.getAbsolutePath()).reverse() + "_._" + f.length();
                        }
                    };
                    Configuration config = new Configuration.Builder().recorder(recorder, keyGen).zone(Api.uploadZone()).build();
                    // Every file, including materials, is sent with the MIME type "video/mp4". The
                    // percent value is scaled to an int, so 0.456 is posted as 45.
                    UploadOptions uploadOptions = new UploadOptions(null, "video/mp4", false, new UpProgressHandler() {
                        @Override
                        public void progress(String key, double percent) {
                            LogUtil.logError("Upload File to QiNiu progress" + percent);
                            EvtaTiaApplication.getEventBus().post(new UpdateProgressEvent((int) (percent * 100)));
                        }
                    }, null);


                    UploadManager uploadManager = new UploadManager(config);
                    uploadManager.put(filePath, key, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // A null response ends the batch without recording a URL for this
                            // file.
                            if (response == null) {
                                signalDone();
                                return;
                            }
                            LogUtil.logError(response != null ? response.toString() : "jsonObject is null");
                            LogUtil.logError(TextUtils.isEmpty(key) ? "s is null" : key);
                            EvtaTiaApplication.getEventBus().post(new UpdateProgressEvent(false));
                            updateRemoteUrl(index, filePath);
                            // The next file starts only from this completion callback, so uploads
                            // run strictly in sequence and in filePaths order.
                            if (index == filePaths.size() - 1) {
                                updateLessonEventData();
                            } else {
                                uploadFile(index + 1);
                            }
                        }
                    }, uploadOptions);
                } catch (Exception e) {
                    LogUtil.logError(e.toString());
                    signalDone();
                }
            }
        });

    }

    /**
     * The remote URL is the base URL, "/" and the file key, so base B and key K give B/K. Nothing
     * is sent when the key is empty or the path has no task.
     */
    private void updateRemoteUrl(int index, String localPath) {

        String remoteUrl = null;
        String fileKey = null;
        if (ListUtils.isValidIndex(fileKeys, index)) {
            fileKey = fileKeys.get(index);
            remoteUrl = this.downloadBaseUrl + "/" + fileKey;
        }
        if (!TextUtils.isEmpty(fileKey) && uploadTaskMap != null && uploadTaskMap.containsKey(localPath)) {
            UploadTask uploadTask = uploadTaskMap.get(localPath);
            if (uploadTask != null) {
                // A material (type 0) updates its BIT resource in memory and sends updateMaterial
                // with "url". The video (type 1) sends updateLesson with "video_url".
                if (uploadTask.type == 0) {
                    updateBitResource(uploadTask.type, remoteUrl, uploadTask);
                    Api.getInstance().updateMaterial(uploadTask.lessonId, "url", remoteUrl, MessageObj.obtain(mainHandler, uploadTask.type, index));
                } else {
                    Api.getInstance().updateLesson(uploadTask.lessonId, "video_url", remoteUrl, MessageObj.obtain(mainHandler, uploadTask.type, index));
                }
            }
        }

    }


    /**
     * Only material tasks change bitData. The first resource whose id, as text, equals the task's
     * ResId is found, and only a BITResource_VideoStave gets its videoUrl replaced. Other resource
     * types, or no match, leave bitData unchanged.
     */
    private void updateBitResource(int type, String remoteUrl, UploadTask task) {
        if (bitData == null || task == null) {
            return;
        }
        String resId = task.lessonId;
        BIT.BITResource resource = null;
        int position = 0;
        if (type != 1) {
            if (ListUtils.isEmpty(bitData.resources)) {
                return;
            }
            for (int i = 0, len = bitData.resources.size(); i < len; i++) {
                resource = (BIT.BITResource) bitData.resources.get(i);
                if (resId.equals(resource.id + "")) {
                    position = i;
                    break;
                }
                // Reset on each miss, so resource is null after the loop when no id matched.
                resource = null;
            }
            if (resource == null) {
                return;
            }
            if (resource instanceof BIT.BITResource_VideoStave) {
                ((BIT.BITResource_VideoStave) bitData.resources.get(position)).data.videoUrl = remoteUrl;
            }

        }
        LogUtil.logError("");
    }

    private void startUpload() {
        uploadFile(0);
    }

    /**
     * Sends the whole bitData as plain Gson JSON, including the URLs set by updateBitResource,
     * without the Base64 and URL encoding that prepareUploads removed. The reply handler is
     * created inside the main-thread Runnable, so it binds to the main looper; it shows a toast
     * based on msg.what and then releases the worker through signalDone.
     */
    private void updateLessonEventData() {
        final String id = lessonInfo.lessonId;
        if (bitData == null) {
            signalDone();
        } else {

            Gson gson = new Gson();
            // This local string shadows the bitData field.
            final String bitData = gson.toJson(this.bitData);
            if (TextUtils.isEmpty(bitData)) {
                signalDone();
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Api.getInstance().updateLesson(id, "event_data", bitData, MessageObj.obtain(new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    LogUtil.logError("最后post______" + msg.obj.toString());
                                    if (msg.what != 1) {
                                        ToastUtil.showToast(getApplicationContext(), "失败");
                                    } else {
                                        ToastUtil.showDefaultToast(getApplicationContext(), "成功", 0);
                                    }
                                    signalDone();
                                }
                            }, 2, 0));
                        } catch (Exception e) {
                            signalDone();
                            LogUtil.logError(e.toString());
                        }
                    }
                });
            }
        }

    }


    /**
     * Empties the per-intent collections before each intent and on destroy; filePaths starts as
     * null and is created on the first call.
     */
    private void resetState() {
        if (filePaths != null) {
            filePaths.clear();
        } else {
            filePaths = new ArrayList<>();
        }
        if (uploadTaskMap != null) {
            uploadTaskMap = new HashMap<>();
        } else {
            uploadTaskMap.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetState();
    }

    /**
     * Can be called from any thread and any number of times; it only sets finished to true and
     * wakes the waiting worker.
     */
    private void signalDone() {
        synchronized (lock) {
            finished = true;
            lock.notifyAll();
        }
    }

    /**
     * Per-file metadata, looked up by local path when an upload completes.
     */
    public static class UploadTask {
        //1为课程视频，0为资料
        int type;
        /**
         * Material resourceId//独立存在的
         * -------------------------------
         * 课程视频优先级在资料之前 Id为课程ID;
         */
        String lessonId;
        //若为视频，则属于视频所在位置0，若为资料，则为资料本身所在的位置
        int index;
    }


}
