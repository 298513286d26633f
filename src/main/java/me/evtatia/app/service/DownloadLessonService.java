/*
 * A bound Android service that keeps a list of lessons, each made of files, downloads those files
 * with FileDownloader and reports their state to one client over a Messenger. Client messages
 * reach clientHandler, and handleAction turns them into add, start, pause or delete operations on
 * lessonList. Download callbacks feed updateFileProgress, which recomputes every lesson's totals,
 * turns foreground mode on or off, and calls saveLessons to store the list as JSON in preferences
 * and push it to the client. lessonList is the shared state, and lessonIndexMap and urlTaskMap
 * hold positions into it, so they must be rebuilt after the list changes. onCreate loads the list,
 * restores state from disk, then requests each file's length; the replies arrive later on
 * progressHandler.
 */
package me.evtatia.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.calmetro.evtatia.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.util.PreferenceHelper;
import me.evtatia.app.model.local.DownloadLessonInfo;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.me.DownloadListActivity;
import me.evtatia.app.utils.DownloadLessonsHelper;
import me.evtatia.app.utils.MessageObj;

public class DownloadLessonService extends Service {
    private Notification notification;
    /**
     * One fixed id is used for both notify and startForeground, so the foreground notification
     * always occupies the same slot and replaces itself.
     */
    private int notificationId = 141414;

    /**
     * The single source of truth for lessons and their files; saveLessons persists it in full and
     * the two index maps refer into it by position.
     */
    private ArrayList<DownloadLessonInfo> lessonList = new ArrayList<>();
    /**
     * Maps a file URL to the lesson and file position that hold it; when the same URL appears in
     * more than one lesson, only the first occurrence is indexed.
     */
    private HashMap<String, DownloadFileTask> urlTaskMap = new HashMap<>();
    /**
     * Maps a lesson id to its position in lessonList; with duplicate ids the first position wins,
     * and lessons without files get no entry.
     */
    private HashMap<Integer, Integer> lessonIndexMap = new HashMap<>();

    /**
     * Guards showForegroundNotification so the notification is built only when the service is not
     * already in foreground mode.
     */
    private boolean isForeground = false;
    private boolean isDownloading = false;

    /**
     * Reused by every send; keys put by one send stay in it for later sends, which is why each
     * message gets a copy made with new Bundle(replyBundle).
     */
    Bundle replyBundle;
    /**
     * Set only by the handshake message (what 11); until then no list or progress updates are
     * sent, and a later handshake replaces the earlier client.
     */
    Messenger clientMessenger;
    private String lessonsJson = "";

    /**
     * Locates one file by lessonIndex and fileIndex in lessonList; these positions go stale when
     * the list changes, until rebuildIndex runs again.
     */
    public class DownloadFileTask {
        public int fileIndex;
        public int lessonIndex;
        public String url;
        public int lessonId;
    }

    /**
     * Receives client messages through the Messenger built in onBind: what 11 registers the reply
     * Messenger and answers with the same code, and what 112 carries a command bundle.
     */
    private Handler clientHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    LogUtil.logError("收到客户端信息-------" + msg.getData().get("msg"));
                    // replyTo is kept so that later list and progress updates, all sent with code
                    // 111, reach this client.
                    clientMessenger = msg.replyTo;
                    Message message = Message.obtain(null, 11);
                    replyBundle = new Bundle();
                    replyBundle.putString("rep", "这里是服务端，我们收到信息了");
                    message.setData(replyBundle);
                    try {
                        clientMessenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 112: //对客户端发送指令的回应
                    Bundle bundle = msg.getData();
                    handleAction(bundle);
                    break;
            }
        }
    };

    /**
     * Dispatches on "download_action_key": 0 adds the serialized lesson under
     * "download_lesson_info", while 1, 2 and 3 start, pause and delete the lesson given by "id".
     * An absent key reads as 0 through Bundle.getInt.
     */
    void handleAction(Bundle bundle) {
        if (bundle != null) {

            switch (bundle.getInt("download_action_key")) {
                case 0:
                    DownloadLessonInfo info = (DownloadLessonInfo) bundle.getSerializable("download_lesson_info");
                    addLesson(info);
                    LogUtil.logErrorWithTag("Unity_____","Add____课件名__________" + info.name);
                    break;
                case 1:
                    int startId = bundle.getInt("id");
                    LogUtil.logErrorWithTag("Unity_____","Start____课件ID__________" + startId);
                    startDownload(startId);
                    break;
                case 2:
                    int pauseId = bundle.getInt("id");
                    LogUtil.logErrorWithTag("Unity_____","Pause____课件ID__________" + pauseId);
                    pauseDownload(pauseId);
                    break;
                case 3:
                    int deleteId = bundle.getInt("id");
                    LogUtil.logErrorWithTag("Unity_____","Delete____课件ID__________" + deleteId);
                    deleteLesson(deleteId);
                    break;
            }
        }

    }

    /**
     * Pushes the whole lesson list to the client under "download_info_list" with code 111; without
     * a registered client, or with a null list, nothing is sent.
     */
    public void sendLessonList(ArrayList<DownloadLessonInfo> lessons) {
        if (lessons != null) {
            if (replyBundle == null) {
                replyBundle = new Bundle();
            }

            if (clientMessenger != null) {
                replyBundle.putSerializable("download_info_list", lessons);
                Message message = clientHandler.obtainMessage(111);
                message.setData(new Bundle(replyBundle));
                try {
                    clientMessenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Sends one lesson's state, also with code 111, so the client must tell it apart from the full
     * list by its keys.
     */
    public void sendLessonProgress(DownloadLessonInfo lesson) {
        if(lesson == null) {
            return;
        }

        int id = lesson.id;
        String name = lesson.name;
        long size = lesson.lessonSize;
        long downloadSize = lesson.downloadSize;
        int status = lesson.downloadStatus;
        // progress is a fraction between 0 and 1, not a percent: 512 of 2048 bytes gives 0.25.
        // When lessonSize is 0, float division yields NaN, or Infinity if bytes are counted, and
        // does not throw.
        float progress = (lesson.downloadSize * 1.0f / (lesson.lessonSize * 1.0f)) * 1.0f;
        if (replyBundle == null) {
            replyBundle = new Bundle();
        }

        if (clientMessenger != null) {
            replyBundle.putInt("id", id);
            replyBundle.putString("name", name);
            replyBundle.putLong("size", size);
            replyBundle.putLong("download_size", downloadSize);
            replyBundle.putFloat("progress", progress);
            replyBundle.putInt("download_status", status);
            Message message = clientHandler.obtainMessage(111);
            message.setData(new Bundle(replyBundle));
            try {
                clientMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (DisplayUtils.isTablet()) {
        }

        // The order matters: the list is loaded first, restoreDownloadState then builds both index
        // maps and corrects statuses, and only after that are lengths requested, because each
        // reply is resolved through urlTaskMap.
        lessonList = DownloadLessonsHelper.initInfoListFromJson();
        restoreDownloadState();
        probeContentLengths(lessonList);
        LogUtil.logError("service____________onCreate");
    }

    /**
     * Dispatches on arg1 and carries a payload in what: 14 is a progress message, and 11 is a
     * content-length reply that is used only when what is 1.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 14: //处理具体进度
                    int progress = msg.what;
                    String url = (String) msg.obj;
                    // arg2 of 0 means the file finished; other values are taken as a percent.
                    if (msg.arg2 == 0) { //0--complete
                        updateFileProgress(url, 0, 0, 1, 100f);
                        onFileComplete(url, progress);
                    } else {
                        int p = msg.arg2;
                        // The percent goes in as the progress argument, and updateFileProgress
                        // converts it to bytes using the file's stored totalBytes.
                        updateFileProgress(url, 0, 0, 2, p);
                    }
                    break;
                case 11: //请求文件大小
                    if (msg.what == 1) {
                        // The length travels in the int field arg2, so only lengths within int
                        // range can arrive this way.
                        long urlContentLength = msg.arg2;
                        if (msg.obj != null && msg.obj instanceof MessageObj.Msg) {
                            // The result string is the key used to look up urlTaskMap in
                            // updateTotalBytes.
                            String path = ((MessageObj.Msg) msg.obj).result;
                            LogUtil.logInfo("urlContentLength_____" + urlContentLength + "   " + path);
                            updateTotalBytes(path, urlContentLength);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Adds a copy of the lesson whose files are de-duplicated by URL, keeping the first of each,
     * so files [a, b, a] become [a, b]; null files are dropped. A lesson id that is already known
     * is not added again, but the index is still rebuilt, the list saved and the lesson started.
     */
    public void addLesson(DownloadLessonInfo lesson) {
        HashMap<String, String> urls = new HashMap<>();
        if (lessonList == null) {
            lessonList = new ArrayList<>();
        }

        if (lesson != null) {
            int Id = lesson.id;
            if (lessonIndexMap != null && !lessonIndexMap.containsKey(Id)) {
                DownloadLessonInfo tmpLessonInfo = new DownloadLessonInfo();
                tmpLessonInfo.name = lesson.name;
                tmpLessonInfo.lessonType = lesson.lessonType;
                tmpLessonInfo.cover_url = lesson.cover_url;
                tmpLessonInfo.id = lesson.id;
                tmpLessonInfo.files = new ArrayList<>();
                if (!ListUtils.isEmpty(lesson.files)) {
                    int size = lesson.files.size();
                    DownloadLessonInfo.FileDataEntity file;
                    for (int i = 0; i < size; i++) {
                        file = lesson.files.get(i);
                        // urls serves as a set of URLs already seen in this lesson.
                        if (file != null && !urls.containsKey(file.url)) {
                            urls.put(file.url, file.url);
                            tmpLessonInfo.files.add(file);
                        }
                    }
                }
                lessonList.add(tmpLessonInfo);
            }

            // The index must be rebuilt before startLesson so that callbacks for the new files can
            // be resolved through urlTaskMap.
            rebuildIndex();
            saveLessons();
            startLesson(lesson.id);

        }
    }

    public void startDownload(int id) {

        // Only ids present in lessonIndexMap are acted on, so a lesson with no files can never be
        // started, paused or deleted this way.
        if (lessonIndexMap != null && lessonIndexMap.containsKey(id)) {
            startLesson(id);
        }
    }

    public void pauseDownload(int id) {
        if (lessonIndexMap != null && lessonIndexMap.containsKey(id)) {
            pauseLesson(id);
        }
    }

    public void deleteLesson(int id) {
        if (lessonIndexMap != null && lessonIndexMap.containsKey(id)) {
            removeLesson(id);
        }
    }

    /**
     * Sends one asynchronous length request per non-null file, with no de-duplication of URLs
     * across lessons.
     */
    void probeContentLengths(List<DownloadLessonInfo> lessons) {
        if (!ListUtils.isEmpty(lessons)) {
            int size = lessons.size();

            for (int i = 0; i < size; i++) {
                DownloadLessonInfo lesson = lessons.get(i);
                if (lesson != null && lesson.files != null) {
                    int fileSize = lesson.files.size();
                    for (int n = 0; n < fileSize; n++) {
                        DownloadLessonInfo.FileDataEntity file = lesson.files.get(n);
                        if (file != null) {
                            probeContentLength(file.url);
                        }
                    }
                }
            }
        }
    }

    void probeContentLength(String url) {
        if (!TextUtils.isEmpty(url)) {
            // An empty URL is skipped; the reply is handled by progressHandler in its arg1 case
            // 11.
            Api.getInstance().getHttpContentLength(url, MessageObj.obtain(progressHandler, 11, 0));
        }
    }

    //用于建立索引
    void rebuildIndex() {
        List<DownloadFileTask> fileTasks = new ArrayList<>();
        lessonIndexMap.clear();
        urlTaskMap.clear();

        if (!ListUtils.isEmpty(lessonList)) {
            int lessonSize = lessonList.size();
            for (int i = 0; i < lessonSize; i++) {
                DownloadLessonInfo lesson = lessonList.get(i);
                if (lesson != null && !ListUtils.isEmpty(lesson.files)) {
                    List<DownloadLessonInfo.FileDataEntity> files = lesson.files;
                    int filesSize = files.size();

                    if (!lessonIndexMap.containsKey(lesson.id)) {
                        lessonIndexMap.put(lesson.id, i);
                    }

                    for (int n = 0; n < filesSize; n++) {

                        DownloadLessonInfo.FileDataEntity file = files.get(n);
                        if (file != null) {
                            String key = file.url;
                            DownloadFileTask task = new DownloadFileTask();
                            task.fileIndex = n;
                            task.lessonIndex = i;
                            task.url = key;
                            task.lessonId = lesson.id;

                            // The first lesson holding a URL keeps the entry, so callbacks for a
                            // shared URL always update that lesson.
                            if (!urlTaskMap.containsKey(key)) {
                                urlTaskMap.put(key, task);
                            }

                        }
                    }
                }
            }
        }

    }

    //用于查找文件是否存在，恢复已下载的状态
    //状态：0未开始，1完成，2下载中，3暂停
    void restoreDownloadState() {
        List<DownloadFileTask> fileTasks = new ArrayList<>();
        lessonIndexMap.clear();
        urlTaskMap.clear();

        if (!ListUtils.isEmpty(lessonList)) {
            int lessonSize = lessonList.size();
            for (int i = 0; i < lessonSize; i++) {
                DownloadLessonInfo lesson = lessonList.get(i);
                if (lesson != null && !ListUtils.isEmpty(lesson.files)) {
                    List<DownloadLessonInfo.FileDataEntity> files = lesson.files;
                    int filesSize = files.size();

                    if (!lessonIndexMap.containsKey(lesson.id)) {
                        lessonIndexMap.put(lesson.id, i);
                    }

                    boolean isDone = true;
                    long downloadSize = 0;
                    for (int n = 0; n < filesSize; n++) {

                        DownloadLessonInfo.FileDataEntity file = files.get(n);
                        if (file != null) {
                            String key = file.url;
                            DownloadFileTask task = new DownloadFileTask();
                            task.fileIndex = n;
                            task.lessonIndex = i;
                            task.url = key;
                            task.lessonId = lesson.id;

                            if (!urlTaskMap.containsKey(key)) {
                                urlTaskMap.put(key, task);
                            }

                            String filePath = DownloadLessonsHelper.getDownloadPath(lesson.id, file.url, file.type, lesson.lessonType);
                            // status holds the value read before any reset below. isDone is judged
                            // on the value left after any reset.
                            int status = lessonList.get(i).files.get(n).status;
                            // With an empty path no disk check is made and the stored status is
                            // kept.
                            if (!TextUtils.isEmpty(filePath)) {
                                if (status == 1) { //已经完成的文件需要检查文件是否存在，如果不存在需要重设状态
                                    if (!FileUtils2.exists(filePath)) {
                                        lessonList.get(i).files.get(n).sofarBytes = 0;
                                        lessonList.get(i).files.get(n).status = 0;
                                    }
                                } else if (status == 3 || status == 2) {
                                    String pausePath = filePath + ".temp";
                                    if (!FileUtils2.exists(pausePath)) {
                                        lessonList.get(i).files.get(n).sofarBytes = 0;
                                        lessonList.get(i).files.get(n).status = 0;
                                    } else {
                                        lessonList.get(i).files.get(n).status = 3;
                                    }
                                }
                            }

                            if (lessonList.get(i).files.get(n).status != 1) {
                                isDone = false;
                            }

                            downloadSize += lessonList.get(i).files.get(n).sofarBytes;
                        }


                        // After the last file is counted, a lesson that is not complete becomes
                        // paused (3) if any bytes are counted and 0 otherwise; for example, files
                        // with 300 and 0 bytes give 3.
                        if (!isDone) {
                            if(downloadSize > 0) {
                                lessonList.get(i).downloadStatus = 3;
                            } else {
                                lessonList.get(i).downloadStatus = 0;
                            }

                        } else {
                            // A lesson whose files are all complete is marked 1 only when the
                            // summed bytes equal the stored lessonSize; otherwise it keeps the
                            // status it was loaded with.
                            if(downloadSize == lessonList.get(i).lessonSize) {
                                lessonList.get(i).downloadStatus = 1;
                            }
                        }
                        lessonList.get(i).downloadSize = downloadSize;
                    }
                }
            }
        }
    }

    //当查询到文件大小时，更新课件总大小
    void updateTotalBytes(String url, long totalBytes) {
        if (!TextUtils.isEmpty(url) && urlTaskMap != null && !ListUtils.isEmpty(lessonList)) {
            DownloadFileTask urlTask = urlTaskMap.get(url);

            int indexFile = 0;
            int indexLesson = 0;
            if (urlTask != null) {
                indexLesson = urlTask.lessonIndex;
                indexFile = urlTask.fileIndex;

                if (totalBytes > 0) {
                    lessonList.get(indexLesson).files.get(indexFile).totalBytes = totalBytes;
                }
            }

            refreshLessonTotals();
            saveLessons();
        }
    }

    /**
     * Sums each lesson's file bytes into downloadSize and lessonSize: totals of 1000 and 2000 give
     * 3000. It sets status 1 when every file is complete, never clears it, and treats a lesson
     * with an empty file list as complete.
     */
    void refreshLessonTotals() {
        if (!ListUtils.isEmpty(lessonList)) {
            int lessonSize = lessonList.size();

            for (int i = 0; i < lessonSize; i++) {
                DownloadLessonInfo lesson = lessonList.get(i);
                if (lesson != null && lesson.files != null) {
                    int fileSize = lesson.files.size();
                    long downloadSize = 0;
                    long totalSize = 0;
                    boolean isDone = true;
                    for (int n = 0; n < fileSize; n++) {
                        DownloadLessonInfo.FileDataEntity file = lesson.files.get(n);
                        if (file != null) {
                            if (file.status != 1) {
                                isDone = false;
                            }
                            downloadSize += file.sofarBytes;
                            totalSize += file.totalBytes;
                        }
                    }
                    if (isDone) {
                        lessonList.get(i).downloadStatus = 1;
                    }
                    lessonList.get(i).downloadSize = downloadSize;
                    lessonList.get(i).lessonSize = totalSize;
                }
            }
        }
    }

    //更新文件下载状态
    void updateFileProgress(String path, long sofarBytes, long totalBytes, int status, float progress) {
        boolean hasRunningFile = false;
        if (!TextUtils.isEmpty(path) && urlTaskMap != null && !ListUtils.isEmpty(lessonList)) {
            DownloadFileTask urlTask = urlTaskMap.get(path);

            int indexFile = 0;
            int indexLesson = 0;
            if (urlTask != null) {
                indexLesson = urlTask.lessonIndex;
                indexFile = urlTask.fileIndex;

                if (progress > 0) {
                    long tmp = lessonList.get(indexLesson).files.get(indexFile).totalBytes;
                    // The multiplication comes before the division so integer math keeps
                    // precision: 2000 bytes at 25 percent gives 2000*25/100 = 500. The cast
                    // truncates the percent, so 99.9 counts as 99.
                    long ss = tmp * (long) progress / 100;
                    lessonList.get(indexLesson).files.get(indexFile).sofarBytes = ss;
                }

                if (sofarBytes > 0) {
                    lessonList.get(indexLesson).files.get(indexFile).sofarBytes = sofarBytes;
                }

                if (totalBytes > 0) {
                    lessonList.get(indexLesson).files.get(indexFile).totalBytes = totalBytes;
                }

                if (status != -1) { //-1为无效状态
                    lessonList.get(indexLesson).files.get(indexFile).status = status;

                    // The lesson takes the file's status except completion, which is set for the
                    // lesson only by the loop below once every file is done.
                    if (status != 1 && status != -1) {
                        lessonList.get(indexLesson).downloadStatus = status;
                    }
                }
            }

            int lessonSize = lessonList.size();
            for (int i = 0; i < lessonSize; i++) {
                DownloadLessonInfo lesson = lessonList.get(i);
                if (lesson != null && lesson.files != null) {
                    int fileSize = lesson.files.size();
                    long downloadSize = 0;
                    long totalSize = 0;
                    boolean isDone = true;
                    for (int n = 0; n < fileSize; n++) {
                        DownloadLessonInfo.FileDataEntity file = lesson.files.get(n);

                        if (file != null) {
                            // hasRunningFile covers all lessons, so any running file anywhere
                            // keeps the service in the foreground.
                            if (file.status == 2) {
                                hasRunningFile = true;
                            }

                            if (file.status != 1) {
                                isDone = false;
                            }

                            downloadSize += file.sofarBytes;
                            totalSize += file.totalBytes;
                        }
                    }

                    if (isDone) {
                        // The check on downloadStatus means the lock file and the completion
                        // notification happen once, at the moment a lesson first becomes complete
                        // here.
                        if (lessonList.get(i).downloadStatus != 1) {
                            lessonList.get(i).downloadStatus = 1;
                            {//写入课程下载完成的lock文件
                                DownloadLessonsHelper.writeDoneLockFile(lesson.id, lesson.lessonType);
                            }

                            {
                                String infoStr = lesson.name + "已经下载完成";
                                DisplayUtils.showNotification(this, infoStr, "课程下载完成", lesson.id);
                            }

                        }

                        if(urlTask != null) {
                            int lessonId = lesson.id;
                            if(lessonId == urlTask.lessonId && progress == 100f) {
                                LogUtil.logError("Lesson___" + lessonId + "_____________Download___done");
                            }
                        }
                    }

                    lessonList.get(i).downloadSize = downloadSize;
                    lessonList.get(i).lessonSize = totalSize;
                }
            }

            // Foreground mode follows whether any file is running; stopForeground(true) also
            // removes the notification and is called on every update that finds no running file.
            if (hasRunningFile) {
                isDownloading = true;
                if (!isForeground) {
                    {//开始前台服务
                        isForeground = true;
                        showForegroundNotification();
                    }
                }
            } else {
                isDownloading = false;
                {//结束前台服务
                    isForeground = false;
                    stopForeground(true);
                }
            }

            //每次更改状态的时候保存
            saveLessons();
        }
    }

    //保存数据
    void saveLessons() {
        // The whole list is serialized each time under "download_json_key", which onCreate's
        // loader reads back through DownloadLessonsHelper.
        lessonsJson = DownloadLessonInfo.toJson(lessonList);
        PreferenceHelper.getInstance().putString("download_json_key", lessonsJson);
        sendLessonList(lessonList);
    }

    //当完成文件的时候
    void onFileComplete(String path, int lessonId) {
        startLesson(lessonId);
        updateFileProgress(path, 0, 0, 1, 100.0f);
    }

    /**
     * Starts at most one file per matching lesson: the first with status 0 or 3 is marked running
     * (2), as is its lesson, and is enqueued. The remaining files wait until onFileComplete calls
     * this again, and a lesson with no pending file is left unchanged.
     */
    void startLesson(int id) {
        List<DownloadFileTask> fileTasks = new ArrayList<>();
        if (!ListUtils.isEmpty(lessonList)) {
            int lessonSize = lessonList.size();
            for (int i = 0; i < lessonSize; i++) {
                DownloadLessonInfo lesson = lessonList.get(i);
                if (lesson != null && lesson.id == id) {
                    if (!ListUtils.isEmpty(lesson.files)) {
                        int filesSize = lesson.files.size();
                        DownloadLessonInfo.FileDataEntity file;
                        List<DownloadLessonInfo.FileDataEntity> files = lesson.files;
                        for (int n = 0; n < filesSize; n++) {
                            file = files.get(n);
                            if (file.status == 0 || file.status == 3) {
                                lessonList.get(i).downloadStatus = 2;
                                lessonList.get(i).files.get(n).status = 2;
                                enqueueFile(lesson.id, file.url, file.type, lesson.lessonType);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pauses the first running file of each matching lesson and marks it and its lesson paused
     * (3); the paused callback then stores the byte counts.
     */
    void pauseLesson(int id) {
        List<DownloadFileTask> fileTasks = new ArrayList<>();
        if (!ListUtils.isEmpty(lessonList)) {
            int lessonSize = lessonList.size();
            for (int i = 0; i < lessonSize; i++) {
                DownloadLessonInfo lesson = lessonList.get(i);
                if (lesson != null && lesson.id == id) {
                    if (!ListUtils.isEmpty(lesson.files)) {
                        int filesSize = lesson.files.size();
                        DownloadLessonInfo.FileDataEntity file;
                        List<DownloadLessonInfo.FileDataEntity> files = lesson.files;
                        for (int n = 0; n < filesSize; n++) {
                            file = files.get(n);
                            if (file.status == 2) {
                                lessonList.get(i).downloadStatus = 3;
                                lessonList.get(i).files.get(n).status = 3;
                                cancelFile(lesson.id, file.url, file.type, lesson.lessonType);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Removes the lesson from the list, rebuilds the indexes and saves, then clears each file's
     * download. The lesson object is kept so that its files can still be reached after removal.
     */
    void removeLesson(int id) {
        if (ListUtils.isEmpty(lessonList)) {
            rebuildIndex();
        } else {
            int lessonSize = lessonList.size();
            DownloadLessonInfo lesson = null;
            if (lessonIndexMap.containsKey(id)) {
                int index = lessonIndexMap.get(id);
                // The stored index is bounds-checked before use, because an index that is out of
                // range would make remove throw.
                if (index >= 0 && index < lessonSize) {
                    lesson = lessonList.get(index);
                    lessonList.remove(index);
                }

                rebuildIndex();
                saveLessons();
            }

            if (lesson != null && lesson.id == id) {
                if (!ListUtils.isEmpty(lesson.files)) {
                    int fileSize = lesson.files.size();
                    DownloadLessonInfo.FileDataEntity file;
                    List<DownloadLessonInfo.FileDataEntity> files = lesson.files;
                    for (int n = 0; n < fileSize; n++) {
                        file = files.get(n);
                        if (file != null) {
                            removeFileTask(id, file.url, file.type, lesson.lessonType);
                        }
                    }
                }
            }

            // Once no lessons remain, foreground mode is ended, although isForeground is left
            // unchanged here.
            if (ListUtils.isEmpty(lessonList)) {
                {//结束前台服务
                    stopForeground(true);
                }
            }
        }
    }

    /**
     * Creates and starts a FileDownloader task that writes to the helper's path. The lesson id is
     * stored as the tag so that completed can read it back, and at most 100 progress callbacks are
     * requested. Foreground mode begins at once rather than at the first progress callback, and
     * the returned id is not used by callers.
     */
    int enqueueFile(int lessonId, String url, int type, int lessonType) {

        String path = DownloadLessonsHelper.getDownloadPath(lessonId, url, type, lessonType);
        int id = FileDownloader.getImpl().create(url)
                .setTag(lessonId)
                .setPath(path)
                .setListener(downloadListener)
                .setCallbackProgressTimes(100)
                .start();
        {//未处于前台时开启前台服务
            {
                isDownloading = true;
                if (!isForeground) {
                    isForeground = true;
                    showForegroundNotification();
                }
            }

        }

        return id;
    }

    void cancelFile(int lessonId, String url, int type, int lessonType) {
        // The task id is derived by DownloadLessonsHelper from the same four values that build the
        // download path.
        int id = DownloadLessonsHelper.getDownloadId(lessonId, url, type, lessonType);
        FileDownloader.getImpl().pause(id);
    }

    void removeFileTask(int lessonId, String url, int type, int lessonType) {
        String path = DownloadLessonsHelper.getDownloadPath(lessonId, url, type, lessonType);
        int id = DownloadLessonsHelper.getDownloadId(lessonId, url, type, lessonType);
        // Clears FileDownloader's stored data for this id and target path.
        FileDownloader.getImpl().clear(id, path);
    }

    private FileDownloadListener downloadListener = new FileDownloadSampleListener() {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            LogUtil.logError("dd____________pedding____" + task.getId());
        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
            LogUtil.logError("dd____________started____" + task.getId());
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            LogUtil.logError("dd____________connected____" + task.getId() + "____" + isContinue);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            // Integer percent: 1048576 of 4194304 bytes gives 25; 0 while the total is unknown.
            int per = totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0;
            int pr = (Integer) task.getTag();
            Message msg = progressHandler.obtainMessage(pr, 14, per);
            msg.obj = task.getUrl();
            // Passes explicit byte counts with status 2 and a progress of 0, so the percent
            // conversion in updateFileProgress is skipped.
            updateFileProgress(task.getUrl(), soFarBytes, totalBytes, 2, 0);
            // This follows updateFileProgress so that the lesson sent to the client already
            // includes this update.
            notifyLessonUpdate(task.getUrl());
            LogUtil.logError("dd__________progress______" + task.getId() + "_________" + soFarBytes + "_____" + totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            // An error marks the file paused (3), so a later startLesson picks it up again.
            updateFileProgress(task.getUrl(), 0, 0, 3, 0);
            notifyLessonUpdate(task.getUrl());
            LogUtil.logError("dd____________Error____" + task.getId());
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            updateFileProgress(task.getUrl(), soFarBytes, totalBytes, 3, 0);
            notifyLessonUpdate(task.getUrl());
            LogUtil.logError("dd____________pause____" + task.getId());
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            updateFileProgress(task.getUrl(), 0, 0, 1, 100f);
            notifyLessonUpdate(task.getUrl());
            // The tag holds the lesson id set in enqueueFile; onFileComplete starts the next file
            // and then records the completion again.
            onFileComplete(task.getUrl(), (int) task.getTag());
            LogUtil.logError("dd____________Complete____" + task.getId());
        }
    };

    /**
     * Resolves the URL to its lesson through urlTaskMap and sends that lesson's progress; unknown
     * URLs and out-of-range positions send nothing.
     */
    void notifyLessonUpdate(String url) {
        if (!TextUtils.isEmpty(url) && urlTaskMap != null && !ListUtils.isEmpty(lessonList)) {
            DownloadFileTask urlTask = urlTaskMap.get(url);
            int index = urlTask != null ? urlTask.lessonIndex : -1;
            if(index >= 0 && index < lessonList.size()) {
                DownloadLessonInfo lesson = lessonList.get(index);

                if(lesson != null) {
                    sendLessonProgress(lesson);
                }
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogUtil.logError("service____________onStartCommand");
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.logError("onBind______________DownloadLessonsService");
        // Each bind gets a new Messenger, but all of them deliver to the same clientHandler.
        return new Messenger(clientHandler).getBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Returning true asks the system to call onRebind when a client binds again later.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds a notification that opens DownloadListActivity, posts it and makes the service
     * foreground under the same id.
     */
    public void showForegroundNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentText("正在下载课程...")
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.empty_status_bar);

        Intent intent = new Intent(this, DownloadListActivity.class);

        // With request code 11 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // reused and its extras are replaced.
        PendingIntent pending = PendingIntent.getActivity(this, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pending);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = builder.build();

        manager.notify(notificationId, notification);
        startForeground(notificationId, notification);
    }

}
