/*
 * Runs one upload-and-publish job per intent: it reads the job from the intent extras, saves a
 * local work record on a separate thread, and then runs a chain of network steps. The steps are
 * image uploads with one retry pass, an optional replay JSON, the media file, an optional cover
 * URL and the final post. Video goes through a Qiniu token request and the Qiniu upload SDK, while
 * other media go as a multipart upload. Each step posts its request to the main thread through
 * mainHandler, and the next step starts from that request's callback. Meanwhile the worker thread
 * blocks on lock until finishAndStop sets finished. Job state lives in instance fields that are
 * reset at the start of each intent.
 */
package me.evtatia.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.calmetro.evtatia.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.util.PhotoUploader;
import me.evtatia.app.util.PreferenceHelper;
import me.evtatia.app.event.UpdateProgressEvent;
import me.evtatia.app.model.PairMode;
import me.evtatia.app.model.ReplayData;
import me.evtatia.app.model.ReplayScoreEntity;
import me.evtatia.app.model.WorkInfor;
import me.evtatia.app.model.WorkSaveEvent;
import me.evtatia.app.net.Api;
import me.evtatia.app.utils.Md5;
import me.evtatia.app.utils.MessageObj;

import org.json.JSONObject;

import progress.body.ProgressRequestBody;
import progress.helper.ProgressRequestBodies;
import progress.listener.ProgressListener;

/**
 * IntentService hands intents to onHandleIntent one at a time on one worker thread. Because
 * onHandleIntent blocks until the job finishes, the shared fields below belong to a single job at
 * a time.
 */
public class UploadFilesService extends IntentService {

    /**
     * Local image paths from the "uploadList" extra. Position i here matches uploadItems position
     * i and the zero-based pic_index sent to the server.
     */
    private List<String> uploadList = new ArrayList<>();
    /**
     * Built per job by buildUploadItems. An entry's file may be a compressed temporary copy
     * instead of the original path.
     */
    private List<UploadItem> uploadItems = new ArrayList<>();
    /**
     * Images whose first upload failed, waiting for the stage 1 retry pass of uploadNextFile.
     */
    private List<PicEntry> picEntries = new ArrayList<>();

    private WorkInfor workInfor;
    /**
     * All network calls are posted through this main-looper handler, so the result Handlers
     * created inside those runnables are bound to the main thread as well.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * onHandleIntent waits on this monitor until finished is true, and finishAndStop sets finished
     * under the same monitor and notifies.
     */
    private final Object lock = new Object();
    private boolean finished = false;
    //当前需要上传图片的index
    private int currentIndex = 0;
    //用于发布的job id
    private String jobId = "";
    private String content;
    /**
     * The value 1 sends the job down the video path (token, then Qiniu). Any other value uploads
     * the media as a multipart part typed audio/mp3.
     */
    private int mediaType = 0;
    /**
     * Sent as "type" when cid is empty. With a work record, values below 4 also add the work's
     * fields to the post.
     */
    private int postType = 0;
    private String cid;
    /**
     * Sent as pic_count in the final post. It is set to 0 when image uploading starts and counts
     * successful image uploads, while the cover and Qiniu steps force it to 1.
     */
    private int picCount = 0;
    /**
     * When true, the background runnable skips writing a local work record.
     */
    private boolean savedToLocal = false;
    boolean formGame = false;
    private  int duration=0;
    /**
     * Defaults to -1 when the extra is absent. Only a positive value is sent as "offset" in the
     * token request.
     */
    private  int snapMillisecond=0;
    private String filePath;
    private String rwid;
    private String title;
    /**
     * Read from the intent only when a bundle is present. It is written to a temp JSON file for
     * upload and later encoded into replay_data.
     */
    private ReplayScoreEntity replayEntity;
    String replayFilePath;
    /**
     * Counts failed attempts for the replay JSON and media uploads, which share this counter. A
     * new attempt is made while it is below 3.
     */
    private  int retryCount;
    /**
     * Filled from the token/qiniu reply and used by uploadToQiniu as the upload token and remote
     * key.
     */
    private String uploadToken="";
    private String remoteFileName="";
    /**
     * Filled from the Qiniu upload response and sent as persistentId only when it is non-empty.
     */
    private String persistentId = "";
    private String coverUrl;
    /**
     * Byte length of filePath. A value of 0 ends the job before any upload.
     */
    private long fileSize;
    private Runnable saveWorkRunnable;
    /**
     * onStart records each start id in arrival order, and onHandleIntent polls one id per intent.
     * This lets finishAndStop stop the service with the id that belongs to the current job.
     */
    private final Queue<Integer> startIds = new ConcurrentLinkedQueue<>();
    /**
     * Volatile because it is written on the worker thread and read in finishAndStop, which runs
     * from main-thread callbacks.
     */
    private volatile int currentStartId = -1;

    public UploadFilesService() {
        // Name given to the IntentService worker thread.
        super("post-service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Added before super.onStart queues the intent, so the id is already in startIds when
        // onHandleIntent polls for it.
        startIds.add(startId);
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Polled before the null check so that a null intent still consumes its id and keeps the
        // queue aligned with the intents.
        Integer startId = startIds.poll();
        if (startId != null) currentStartId = startId;
        if(null==intent) return;
        try {
            // The same service instance handles successive intents, so the previous job's lists,
            // flags and counters are reset here.
            clearLists();
            finished =false;
            currentIndex=0;
            replayEntity = null;
            workInfor = null;
            fileSize = 0;
            jobId = intent.getStringExtra("job_id");
            savedToLocal = intent.getBooleanExtra("isSavedToLocal", false);
            content = intent.getStringExtra("content");
            picCount = intent.getIntExtra("pic_count", 0);
            postType = intent.getIntExtra("type", 0);
            cid = intent.getStringExtra("cid");
            mediaType = intent.getIntExtra("media_type", 0);
            // Replaces the field with the intent's list. Android returns null when the extra is
            // absent, which is why clearLists and the emptiness checks guard it.
            uploadList = intent.getStringArrayListExtra("uploadList");
            filePath = intent.getStringExtra("filepath");
            rwid = intent.getStringExtra("rwid");
            title = intent.getStringExtra("name");
            Bundle bundle = intent.getBundleExtra("bundle");
            duration = intent.getIntExtra("duration",0);
            snapMillisecond = intent.getIntExtra("snapMillisecond",-1);
            // A bundle means a saved work is being posted, so its pic count and duration override
            // the values taken from the intent.
            if (bundle!=null) {
                replayEntity = (ReplayScoreEntity) intent.getSerializableExtra("replay_entity");
                workInfor = (WorkInfor) bundle.getSerializable("workinfor");
                picCount = workInfor.getPic_count();
                formGame = intent.getBooleanExtra("form_game", false);
                duration = (int) workInfor.getDuration();
            }
            // The replay is serialized to temp/<current millis>.json so that uploadReplayJson can
            // send it as a file part.
            if(replayEntity!=null){
                String jsonStr = replayEntity.toJson();
                replayFilePath = FileUtils2.getDir("temp")+File.separator+System.currentTimeMillis()+".json";
                FileUtils2.saveFile(replayFilePath, jsonStr.getBytes());
            }
            // File.length returns 0 for a missing file as well as an empty one. In both cases the
            // job ends with a toast, and finishAndStop has already set finished, so the wait below
            // is skipped.
            if(!TextUtils.isEmpty(filePath)){
                try{
                    fileSize = new File(filePath).length();
                }catch (Exception e){
                    finishAndStop();
                }
                if(fileSize==0) {
                    finishAndStop();
                    ToastUtil.showToast(R.string.open_file_error);
                    return;
                }
            }
            //save works to local db
            saveWorkRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!savedToLocal) {
                        if(TextUtils.isEmpty(filePath))return;
                        try {
                            if(!WorkInfor.CheckifWorkAlreadyExists(UploadFilesService.this,jobId)){
                                WorkInfor workInfor = new WorkInfor();
                                String work_name = title;
                                if (mediaType == 1) {
                                    work_name = TextUtils.isEmpty(work_name) ? getString(R.string.video_works) : work_name;
                                    workInfor.addVideoThumb(""+snapMillisecond);
                                } else {
                                    work_name = TextUtils.isEmpty(work_name) ? getString(R.string.audio_works) : work_name;
                                    List<String> thumbs = new ArrayList<>();
                                    String dir = FileUtils2.getDir("localWorks");
                                    for (String path : uploadList) {
                                        String des = dir + "/" + System.currentTimeMillis() + ".jpg";
                                        FileUtils2.copyFile(path, des, true);
                                        thumbs.add(des);
                                    }
                                    if (!ListUtils.isEmpty(thumbs)) workInfor.setThumbs(thumbs);
                                }
                                workInfor.setName(work_name);
                                workInfor.setDuration(duration);
                                workInfor.setCid(TextUtils.isEmpty(workInfor.getCid()) ? cid : workInfor.getCid());
                                workInfor.setMediatype(mediaType);
                                // Records are stored with type 4 through insertNotSaved. On a
                                // successful post, submitPost deletes the record again by jobId.
                                workInfor.setType(4);
                                workInfor.setMediaUrl(filePath);
                                workInfor.setSize(fileSize);
                                workInfor.setTime(System.currentTimeMillis() / 1000);
                                workInfor.setJob_id(jobId);
                                workInfor.setContent(content);
                                WorkInfor.insertNotSaved(UploadFilesService.this, workInfor);
                            }
                        } catch (Exception e) {
                            LogUtil.logError("Save Works to local Err!");
                        }
                    }
                }
            };
            new Thread(saveWorkRunnable).start();
            // Without images the chain starts at the replay JSON step. Otherwise images go first,
            // and the end of stage 0 leads on to the same later steps.
            if(ListUtils.isEmpty(uploadList)){
                uploadReplayJson();
            }else{
                buildUploadItems();
                startUploading();
            }
            // make IntentService hold on
            synchronized (lock) {
                while (!finished) {
                    try {
                        lock.wait();
                    } catch (Exception ignore) {
                    }
                }
            }
        }catch (Exception e){
            // A setup failure ends the job so that the stop call is still made.
            finishAndStop();
        }finally {
            // Runs after the wait ends. uploadItems is then an empty list for the next job.
            clearUploadItems();
        }
    }

    /**
     * Drops the File references and the items. PicEntry only holds weak references to these
     * files, so failed items may no longer be reachable during a later retry.
     */
    private void clearUploadItems() {
        for (UploadItem item : uploadItems) {
            item.file = null;
        }
        uploadItems = new ArrayList<>();
    }

    /**
     * Called from any step that ends the job, on success or failure. It wakes the waiting worker,
     * then calls stopSelf with the job's start id, which stops the service only if no later start
     * id has arrived, so queued intents still run.
     */
    private void finishAndStop() {
        synchronized (lock) {
            finished = true;
            lock.notifyAll();
        }
        stopSelf(currentStartId);
    }

    /**
     * 构建待上传的图片列表，过大的图片先压缩
     */
    private void buildUploadItems() {
        for (int i = 0; i < uploadList.size(); i++) {
            UploadItem item = new UploadItem();
            item.index = i;
            item.file = new File(uploadList.get(i));
            // The threshold is 256 * 1024 = 262144 bytes. A 300 KB photo is decoded with sampling
            // and saved to a new file, and deleteAfter is set to 1 so that this copy is deleted
            // once its upload succeeds.
            if (item.file.length()>256 * 1024) {
                item.file = new File(PhotoUploader.saveBitmapToFile(PhotoUploader.decodeSampledBitmap(uploadList.get(i))));
                item.deleteAfter = 1;
            }
            uploadItems.add(item);
        }
    }

    /**
     * picCount restarts at 0 so that it counts only images that actually upload, and stage 0
     * begins at currentIndex 0, which onHandleIntent has reset.
     */
    private void startUploading() {
            picCount = 0;
            uploadNextFile(0);
    }


    /**
     * Only called for video (mediaType 1). Without a filePath it goes straight to the post. The server
     * reply supplies the upload token, the remote file name and a cover URL. Any failure ends the
     * job through finishAndStop.
     */
    private void requestQiniuToken() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<PairMode> list=new ArrayList<PairMode>();
                try{
                    if(!TextUtils.isEmpty(filePath)){
                        // The server gets the MD5 of the local path as the file name. The same MD5
                        // is used as the preference key for upload progress.
                        list.add(new PairMode("filename",Md5.md5(filePath)));
                        list.add(new PairMode("mediatype","1"));
                        list.add(new PairMode("duration",duration));
                        // Leaves out the offset for the default -1 and for 0.
                        if(snapMillisecond>0){
                            list.add(new PairMode("offset",snapMillisecond));
                        }
                        Api.getInstance().get("token/qiniu", list, new Api.ApiCallBack() {
                            @Override
                            protected void onSuccess(String data) {
                                super.onSuccess(data);
                                try{
                                    if(!TextUtils.isEmpty(data)){
                                        JSONObject object=new JSONObject(data);
                                        // Only result == 1 continues the chain. Any other result
                                        // ends the job.
                                        if(object.optInt("result")==1){
                                            JSONObject myObj=object.optJSONObject("data");
                                            // The token, remote file name and cover URL are kept
                                            // in fields, because uploadToQiniu and
                                            // submitUploadedFile read them later.
                                            uploadToken= myObj.optString("token");
                                            remoteFileName= myObj.optString("filename");
                                            coverUrl = myObj.optString("cut_img");
                                            //上传文件到七牛
                                            uploadToQiniu();
                                            return;
                                        }
                                    }
                                }catch (Exception e){
                                    LogUtil.logError(e.toString());
                                }
                                finishAndStop();
                            }
                            @Override
                            protected void onFailure() {
                                super.onFailure();
                                finishAndStop();
                            }

                            @Override
                            protected void onError(int apiCode) {
                                super.onError(apiCode);
                                finishAndStop();
                            }
                        });
                    }else{
                        submitPost();
                    }
                }catch (Exception e){
                    LogUtil.logError(e.toString());
                    finishAndStop();
                }

            }
        });
    }

    /**
     * Uploads filePath to Qiniu with a file-backed recorder, so an interrupted upload can resume
     * from the recorded state. On completion it hands over to submitUploadedFile, and on any
     * failure it ends the job.
     */
    private void uploadToQiniu(){
        try {
            String dir = FileUtils2.getRecorderDir();
            FileRecorder recorder = new FileRecorder(dir);
            KeyGenerator keyGen = new KeyGenerator() {

                @Override
                public String gen(String key, File file) {
                    // The record key joins the remote key, the reversed absolute path and the file
                    // length. For key "a", path "/s/v.mp4" and length 10 this gives
                    // "a_._4pm.v/s/_._10", so a file whose length changes gets a fresh record.
                    return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse() + "_._" + file.length();
                }
            };
            // The upload zone comes from Api.uploadZone.
            Configuration config = new Configuration.Builder().recorder(recorder,keyGen).zone(Api.uploadZone()).build();
            UploadOptions uploadOptions=new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    LogUtil.logError("Upload File to QiNiu progress" + percent);
                    // Percent arrives as a fraction and is truncated to a whole percentage, so
                    // 0.375 becomes 37. The value is stored under the path's MD5 and broadcast on
                    // the event bus.
                    int pro = (int) (percent * 100);
                    PreferenceHelper.getInstance().putInt(Md5.md5(filePath),pro);
                    EvtaTiaApplication.getEventBus().post(new UpdateProgressEvent(pro));
                }
            }, null);
            UploadManager uploadManager = new UploadManager(config);
            uploadManager.put(filePath, remoteFileName,uploadToken, new UpCompletionHandler() {
                @Override
                public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                    // Only a non-null response body continues to submitPostedFile. A failed upload
                    // ends the job.
                    if(jsonObject==null){
                        finishAndStop();
                    }else{
                        LogUtil.logError(jsonObject != null ? jsonObject.toString() : "jsonObject is null");
                        LogUtil.logError(TextUtils.isEmpty(s) ? "s is null" : s);
                        // Falls back to the response's "hash" when the response carries no
                        // persistentId.
                        persistentId = jsonObject.optString("persistentId");
                        if(TextUtils.isEmpty(persistentId)){
                            persistentId = jsonObject.optString("hash");
                        }
                        EvtaTiaApplication.getEventBus().post(new UpdateProgressEvent(false));
                        // Marks the stored progress for this file as complete.
                        PreferenceHelper.getInstance().putInt(Md5.md5(filePath),100);
                        Log.e("onSuccess_____", "上传成功:"+persistentId);
                        submitUploadedFile();
                    }
                }
            }, uploadOptions);
        } catch (Exception e) {
            e.printStackTrace();
            finishAndStop();
        }
    }

    /**
     * 通知服务器上传完成
     */
    private void submitUploadedFile() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                try {
                    // Without a remote file name there is nothing to register, so the chain goes
                    // straight to the post.
                    if(!TextUtils.isEmpty(remoteFileName)){
                        formEncodingBuilder.add("source_type",String.valueOf(mediaType));
                        formEncodingBuilder.add("job_id", String.valueOf(jobId));
                        // Forced to 1 so that the post reports the single uploaded media item.
                        picCount = 1;
                        formEncodingBuilder.add("pic_index", String.valueOf(picCount));
                        formEncodingBuilder.add("filename", String.valueOf(remoteFileName));
                        if(!TextUtils.isEmpty(coverUrl)){
                            formEncodingBuilder.add("cut_img", coverUrl);
                        }
                        Api.getInstance().put("posts", formEncodingBuilder.build(), MessageObj.obtain(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // The step counts as successful only when the handler receives a
                                // message with both arg1 and what equal to 1. The other upload
                                // steps use the same check.
                                if (msg.arg1 == 1 && msg.what == 1) {
                                    submitPost();
                                } else {
                                    // On failure a toast is shown and the job ends.
                                    ToastUtil.showToast(getApplicationContext(), "上传失败,请稍候重试");
                                    finishAndStop();
                                }
                            }
                        }, 1, 1));
                    }else{
                        submitPost();
                    }
                }catch (Exception e){
                    finishAndStop();
                    LogUtil.logError(e.toString());
                }
            }
        });
    }

    /**
     * 上传json文件
     */
    private void uploadReplayJson() {
        // With no replay or no temp file, the job skips to the media step.
        if(replayEntity==null||TextUtils.isEmpty(replayFilePath)){
            uploadMedia();
        }else{
            // Sets a 30 second timeout for the file upload. submitPost later sets it to 10
            // seconds.
            Api.getInstance().setTimeout(30*1000);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MultipartBuilder multipartBuilder = new MultipartBuilder();
                    multipartBuilder.type(MediaType.parse("multipart/form-data"));
                    try {
                        // source_type 3 marks this request as the replay file, as opposed to 2 for
                        // images and cover and mediaType for media.
                        multipartBuilder.addFormDataPart("source_type",String.valueOf(3));
                        multipartBuilder.addFormDataPart("job_id", String.valueOf(jobId));
                        if (!TextUtils.isEmpty(replayFilePath)) {
                            MediaType mt = MediaType.parse("text/x-markdown; charset=utf-8");
                            String name = "source";
                            String fileName = FileUtils2.getFileName(replayFilePath);
                            multipartBuilder.addFormDataPart(name, fileName, RequestBody.create(mt, new File(replayFilePath)));
                        }
                        ProgressRequestBody requestBody = ProgressRequestBodies.wrap(multipartBuilder.build(), new ProgressListener() {
                            @Override
                            public void onProgress(long bytesWritten, long contentLength, boolean done) {
                                if (DisplayUtils.isNotifying()) {
                                }
                            }
                        });
                        Api.getInstance().putFile("v2/posts",requestBody, MessageObj.obtain(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                if (msg.arg1 == 1 && msg.what == 1) {
                                    if(msg.obj!=null){
                                        MessageObj.Msg replyMsg = (MessageObj.Msg) msg.obj;
                                        if(replyMsg!=null&& replyMsg.result!=null){
                                            try{
                                                JSONObject object = new JSONObject(replyMsg.result);
                                                // The server's "source" URL is stored on the entity,
                                                // which submitPost later converts and encodes into
                                                // replay_data.
                                                replayEntity.url = object.optString("source");
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    uploadMedia();
                                } else {
                                    // retryCount is incremented after the call, but the retry only
                                    // posts a runnable, so the count is already updated when the
                                    // retry runs. On failures with the count at 0, 1 and 2 the
                                    // upload is retried. At 3 the job moves on to media without
                                    // the replay URL.
                                    if(retryCount<3){
                                        uploadReplayJson();
                                        retryCount++;
                                    }else{
                                        uploadMedia();
                                    }
                                }
                            }
                        },1,1));
                    }catch (Exception e){
                        finishAndStop();
                    }
                }
            });
        }

    }

    /**
     * 上传音视频
     */
    private void uploadMedia() {
        // Video does not go through this multipart upload but through the token and Qiniu path.
        if(mediaType==1){
            requestQiniuToken();
        }else{
            Api.getInstance().setTimeout(30*1000);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A job without a media file goes straight to the post.
                        if(!TextUtils.isEmpty(filePath)){
                            MultipartBuilder multipartBuilder = new MultipartBuilder();
                            multipartBuilder.type(MediaType.parse("multipart/form-data"));
                            multipartBuilder.addFormDataPart("source_type",String.valueOf(mediaType));
                            multipartBuilder.addFormDataPart("job_id", String.valueOf(jobId));
                            if (!TextUtils.isEmpty(filePath)) {
                                // Every non-video media file is sent with the audio/mp3 content
                                // type.
                                MediaType mt = MediaType.parse("audio/mp3");
                                String name = "source";
                                String fileName = FileUtils2.getFileName(filePath);
                                multipartBuilder.addFormDataPart(name, fileName, RequestBody.create(mt, new File(filePath)));
                            }
                            ProgressRequestBody requestBody = ProgressRequestBodies.wrap(multipartBuilder.build(), new ProgressListener() {
                                @Override
                                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                                    if (DisplayUtils.isNotifying()) {
                                    }
                                }
                            });
                            Api.getInstance().putFile("v2/posts",requestBody, MessageObj.obtain(new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (msg.arg1 == 1 && msg.what == 1) {
                                        // The cover is submitted only when the saved work's first
                                        // thumb is a remote URL starting with http or HTTP. A
                                        // local thumb path skips to the post.
                                        if (workInfor != null&&!ListUtils.isEmpty(workInfor.getThumbs())&&(workInfor.getThumb(0).startsWith("http")||workInfor.getThumb(0).startsWith("HTTP"))) {
                                            submitCoverUrl(workInfor.getThumb(0));
                                        } else {
                                            submitPost();
                                        }
                                        // Shown under notification id 9999 after any successful
                                        // media upload, whichever branch follows.
                                        DisplayUtils.showNotification(UploadFilesService.this, getString(R.string.upload_completed), getString(R.string.upload_completed), 9999);
                                    } else {
                                        // Uses the same three-retry rule and shared counter as the
                                        // replay step. Once retries are used up the job ends.
                                        if(retryCount<3){
                                            uploadMedia();
                                            retryCount++;
                                        }else{
                                            // After three failed retries the job ends.
                                            finishAndStop();
                                        }
                                    }
                                }
                            },1,1));
                        }else{
                            submitPost();
                        }
                    }catch (Exception e){
                        finishAndStop();
                    }
                }
            });
        }
    }

    /**
     * Registers a remote cover image for the job with source_type 2. On success it sets picCount
     * to 1 and posts, on failure it shows a toast and ends the job, and an empty URL goes straight
     * to the post.
     */
    private void submitCoverUrl(final String url){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(!TextUtils.isEmpty(url)){
                        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                        formEncodingBuilder.add("cover_url", String.valueOf(url));
                        formEncodingBuilder.add("job_id", String.valueOf(jobId));
                        formEncodingBuilder.add("source_type",String.valueOf(2));
                        Api.getInstance().put("posts", formEncodingBuilder.build(),MessageObj.obtain(new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                if (msg.arg1 == 1 && msg.what == 1) {
                                    picCount = 1;
                                    submitPost();
                                } else {
                                    ToastUtil.showToast(getApplicationContext(), "上传失败,请稍后重试");
                                    finishAndStop();
                                }
                            }
                        },1,1));
                    }else{
                        submitPost();
                    }
                }catch (Exception e){
                    finishAndStop();
                }
            }
        });
    }

    /**
     * 图片上传(0)，上传失败的图片重传(1)
     * @param stage
     */
    private void uploadNextFile(final int stage) {

        // Each call sends the item at currentIndex. The response handler then advances
        // currentIndex and calls again with the same stage, so images go one at a time in order.
        // Both success and failure advance the index, so a failed image does not stop the loop.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MultipartBuilder multipartBuilder = new MultipartBuilder();
                MediaType mediaType = MediaType.parse("multipart/form-data");
                multipartBuilder.type(mediaType);
                try {
                    File uploadFile = null;
                    if (stage == 0) {
                        // End of stage 0. currentIndex is reset to 0 so that stage 1 can walk
                        // picEntries from the start. With no failures, a job without media posts
                        // directly, and one with media continues at the replay step, which leads
                        // on to media.
                        if (currentIndex >= uploadList.size()) {
                            currentIndex = 0;
                            if (!ListUtils.isEmpty(picEntries)) {
                                uploadNextFile(1);
                            } else {
                                if(TextUtils.isEmpty(filePath)){
                                    submitPost();
                                }else{
                                    uploadReplayJson();
                                }
                            }
                            return;
                        }
                        if (uploadItems.get(currentIndex).file != null) {
                            multipartBuilder.addFormDataPart("source_type",String.valueOf(2));
                            multipartBuilder.addFormDataPart("job_id", String.valueOf(jobId));
                            // pic_index is the image's zero-based position in uploadList, which
                            // lets the server place each image.
                            multipartBuilder.addFormDataPart("pic_index", String.valueOf(currentIndex+""));
                            uploadFile = uploadItems.get(currentIndex).file;
                            if (uploadFile != null) {
                                String path = uploadFile.getAbsolutePath();
                                String name = "source";
                                String fileName = FileUtils2.getFileName(path);
                                mediaType = MediaType.parse("application/octet-stream");
                                    multipartBuilder.addFormDataPart(name, fileName, RequestBody.create(mediaType, new File(path)));
                            }
                        }
                    } else {
                        // After the retry pass the chain continues as at the end of stage 0. Images
                        // that fail a second time are simply left out, and picCount excludes them.
                        if(currentIndex>=picEntries.size()){
                            if(TextUtils.isEmpty(filePath)){
                                submitPost();
                            }else{
                                uploadReplayJson();
                            }
                            return;
                        }
                        // The retry reads the file through the weak reference and sends the
                        // original index as pic_index, so the server can match the retried image
                        // to its slot.
                        uploadFile = picEntries.get(currentIndex).fileRef.get();
                        if (uploadFile != null) {
                            multipartBuilder.addFormDataPart("source_type",String.valueOf(2));
                            multipartBuilder.addFormDataPart("job_id", String.valueOf(jobId));
                            multipartBuilder.addFormDataPart("pic_index", String.valueOf(picEntries.get(currentIndex).index));
                            String path = uploadFile.getAbsolutePath();
                            String name = "source";
                            String fileName = FileUtils2.getFileName(path);
                            MediaType fileType = MediaType.parse("application/octet-stream");
                            multipartBuilder.type(mediaType);
                            multipartBuilder.addFormDataPart(name, fileName, RequestBody.create(fileType, new File(path)));
                        }
                    }

                    Api.getInstance().put("v2/posts", multipartBuilder.build(),MessageObj.obtain(new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if(msg.arg1==1&&msg.what==1){
                                try{
                                    // One notification id, 77776, is cancelled and re-shown for
                                    // each success, so only the latest success stays visible.
                                    DisplayUtils.cancelNotification(UploadFilesService.this,77776);
                                    if(stage==0){
                                        int index = currentIndex;
                                        // Takes the text after the last '/', so
                                        // "/sdcard/DCIM/a.jpg" gives "a.jpg" for the notification.
                                        String fileName = uploadList.get(index).substring(uploadList.get(index).lastIndexOf("/")+1);
                                        // A compressed copy is deleted only after its upload
                                        // succeeds. A failed one is kept so that the retry pass
                                        // can send it.
                                        if(uploadItems.get(index).deleteAfter==1){
                                            uploadItems.get(index).file.delete();
                                        }
                                        String uploadingNumber = String.format(getString(R.string.uploading_success_format), index + 1);
                                        DisplayUtils.showNotification(UploadFilesService.this, getString(R.string.upload_success) + fileName, null, 77776);
                                    }else{
                                        if(picEntries!=null&&currentIndex<picEntries.size()){
                                            int index = picEntries.get(currentIndex).index;
                                            if(uploadItems.get(index).deleteAfter==1){
                                                // The weak reference may already be cleared, in
                                                // which case this throws and the catch ends the
                                                // job.
                                                picEntries.get(currentIndex).fileRef.get().delete();
                                            }
                                            String fileName = uploadList.get(index).substring(uploadList.get(index).lastIndexOf("/") + 1);
                                            DisplayUtils.showNotification(UploadFilesService.this, getString(R.string.upload_success) + fileName, null, 77776);
                                        }
                                    }

                                    // picCount rises only on success, in either stage. With 5
                                    // images where one fails both times, pic_count ends at 4.
                                    currentIndex++;
                                    picCount++;
                                    uploadNextFile(stage);
                                }catch (Exception e){
                                    finishAndStop();
                                }
                            }else{
                                // Only stage 0 failures are recorded. A stage 1 failure is skipped
                                // without being recorded, so each image gets at most one retry.
                                if (stage != 1) recordFailedIndex(currentIndex);
                                currentIndex++;
                                uploadNextFile(stage);
                            }
                        }
                    },1,1));
                }catch (Exception e){
                    finishAndStop();
                }
            }
        });
    }

    /**
     * Records a failed image for the retry pass. It ignores indices outside uploadItems and
     * indices already recorded, and copies the item's deleteAfter flag along with a weak reference
     * to its file.
     */
    private void recordFailedIndex(int index) {
        if (ListUtils.isEmpty(picEntries)) {
            picEntries = new ArrayList<>();
        }
        if (index >= 0 && index < uploadItems.size()) {
            for (PicEntry picEntry : picEntries) {
                if (picEntry.index == index) return;
            }
            PicEntry entry = new PicEntry();
            entry.index = index;
            entry.fileRef = new WeakReference<>(uploadItems.get(index).file);
            entry.deleteAfter = uploadItems.get(index).deleteAfter;
            picEntries.add(entry);
        }
    }

    /**
     * One failed image waiting for retry. index is its original position in uploadList and
     * uploadItems, which stage 1 uses for pic_index, for the delete check and for the notification
     * name.
     */
    static class PicEntry {
        int index;
        WeakReference<File> fileRef;
        int deleteAfter = 0;
    }


    /**
     * 最后，通知服务器发布
     */
    private void submitPost() {
        // A 10 second timeout applies to the final form post.
        Api.getInstance().setTimeout(10*1000);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder()
                            .add("type", ((TextUtils.isEmpty(cid) ? postType : 2) + ""))
                            .add("content", content)
                            .add("job_id", jobId)
                            .add("pic_count", "" + picCount);
                    // Present only after a Qiniu upload has returned a persistentId or hash.
                    if (!TextUtils.isEmpty(persistentId)) {
                        formEncodingBuilder.add("persistentId",persistentId);
                    }
                    formEncodingBuilder.add("duration", duration + "");
                    if (!TextUtils.isEmpty(cid)) formEncodingBuilder.add("cid", cid);
                    if (!TextUtils.isEmpty(rwid)) formEncodingBuilder.add("rwid", rwid);
                    formEncodingBuilder.add("duration", duration + "");
                    // The has_media and mediatype fields tell the server that a media file was
                    // uploaded for this job.
                    if(!TextUtils.isEmpty(filePath)){//表示有媒体文件
                        formEncodingBuilder.add("has_media","1");
                        formEncodingBuilder.add("mediatype", mediaType + "");
                    }

                    // For a saved work with postType below 4, this adds the work's fields, plus a
                    // type computed from the work that is 2 when the work has a cid. Without such
                    // a work, only the title is sent as name.
                    if (postType < 4 && workInfor != null) {
                        formEncodingBuilder.add("type", "" + (TextUtils.isEmpty(workInfor.getCid()) ? workInfor.getType() : 2));
                        if (!TextUtils.isEmpty(workInfor.getMid()))
                            formEncodingBuilder.add("mid", workInfor.getMid());
                        if (!TextUtils.isEmpty(workInfor.getName()))
                            formEncodingBuilder.add("name", workInfor.getName());
                        formEncodingBuilder.add("part", "" + workInfor.getPart());
                        formEncodingBuilder.add("score", "" + workInfor.getScore());
                        formEncodingBuilder.add("level", "" + workInfor.getLevel());
                        formEncodingBuilder.add("tutorial", "" + workInfor.getTutorial());
                        formEncodingBuilder.add("ranking", "" + workInfor.getRanking());
                        if (!TextUtils.isEmpty(workInfor.getCid()))
                            formEncodingBuilder.add("cid", "" + workInfor.getCid());
                    } else if (!TextUtils.isEmpty(title)) {
                        formEncodingBuilder.add("name", TextUtils.isEmpty(title)?"":title);
                    }
                    if(replayEntity!=null){
                        // The replay entity is converted into a ReplayData wrapper, serialized to
                        // JSON and Base64-encoded, and it is sent with has_replay only when the
                        // encoding is non-empty.
                        ReplayData.ReplayEntity entity = ReplayData.ReplayEntity.initFromReplayScoreEntity(replayEntity);
                        ReplayData replayData = new ReplayData();
                        replayData.addReplayEntity(entity);
                        String rpjson = replayData.toJson();
                        //编码成base64
                        String base64Str = Base64.encodeToString(rpjson.getBytes(), Base64.DEFAULT);
                        if(!TextUtils.isEmpty(base64Str)){
                            formEncodingBuilder.add("replay_data",base64Str);
                            formEncodingBuilder.add("has_replay","1");
                        }
                    }
                    // size is sent only when a media file was measured.
                    if(fileSize>0){
                        formEncodingBuilder.add("size",fileSize+"");
                    }
                    RequestBody body = formEncodingBuilder.build();
                    Api.getInstance().post("v2/posts", body, new Api.ApiCallBack() {
                        @Override
                        protected void onSuccess(String data) {
                            // On success it clears the "last_content" preference, confirms with a
                            // toast, notifies listeners for posts coming from a game, deletes the
                            // local work record for jobId and ends the job.
                            super.onSuccess(data);
                            PreferenceHelper.getInstance().putString("last_content", "");
                            ToastUtil.showToast(UploadFilesService.this, R.string.post_success);
                            if (workInfor != null) {
                                if (formGame) {
                                    EvtaTiaApplication.getEventBus().post(new WorkSaveEvent(true));
                                }
                            } else {
                                refreshUi();
                            }
                            WorkInfor.deleteWork(UploadFilesService.this, jobId, null);
                            finishAndStop();
                        }

                        @Override
                        protected void onFailure() {
                            super.onFailure();
                            // On failure or error it ends the job and posts WorkSaveEvent(false)
                            // so that listeners know the post did not go through.
                            finishAndStop();
                            EvtaTiaApplication.getEventBus().post(new WorkSaveEvent(false));
                        }

                        @Override
                        protected void onError(int apiCode) {
                            super.onError(apiCode);
                            finishAndStop();
                            EvtaTiaApplication.getEventBus().post(new WorkSaveEvent(false));
                        }
                    });
                }catch (Exception e){
                    finishAndStop();
                }
            }
        });
    }

    /**
     * One image queued for stage 0. file is either the original path or the compressed copy, and
     * deleteAfter is 1 only for the copy, which is removed after a successful upload.
     */
    static class UploadItem {
        int index;
        File file;
        int deleteAfter = 0;
    }

    /**
     * Each list may be null, because uploadList is replaced by whatever the intent carries, so
     * each is checked before clearing.
     */
    private void clearLists() {
        if (uploadList != null) uploadList.clear();
        if (uploadItems != null) uploadItems.clear();
        if (picEntries != null) picEntries.clear();
    }

    /**
     * Called after a successful post for a job without a work record, and posts its runnable to
     * the main thread.
     */
    public void refreshUi() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the last job's lists when the service is destroyed.
        clearLists();
    }
}
