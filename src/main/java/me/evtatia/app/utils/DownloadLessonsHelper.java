/*
 * Keeps lesson download bookkeeping. It restores the saved lesson list from preferences, builds
 * on-disk paths and download ids for lesson files, asks FileDownloader for status and progress,
 * and marks finished lessons with a done.lock file. Paths follow one layout: root/lessons/<id>, or
 * root/demos/<id> for lesson type 2. getDownloadId, writeDoneLockFile and checkDoneLockFileExists
 * all derive from that layout, so changing it changes ids and completion checks together.
 */
package me.evtatia.app.utils;

import android.text.TextUtils;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.local.DownloadLessonInfo;
import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.util.PreferenceHelper;

public class DownloadLessonsHelper {

    /**
     * 状态映射
     */
    static final int DownLoad_Status_NULL = -1;
    static final int DownLoad_Status_UnDownLoad = 0;
    static final int DownLoad_Status_Completed = 1;
    /**
     * Downloading (2) is the state initInfoListFromJson rewrites to Paused (3), at both lesson and
     * file level, when the list is restored.
     */
    static final int DownLoad_Status_Downloading = 2;
    static final int DownLoad_Status_Paused = 3;
    static final int DownLoad_Status_Waiting = 4;
    /**
     * 保存当前loadList 的下载状态
     */
    final static String local_download_key = "download_json_key";

    /**
     * Sample in the format initInfoListFromJson parses: a lesson array with id, name, cover and
     * status fields, and a files array carrying url, type and progress.
     */
    static final String testJson = "[{\"cover_url\":\"http://cdn.example/Fpd8h8FH6dQttKS3-__ISzxYpDEM\",\"downloadSize\":0,\"downloadStatus\":0,\"files\":[{\"downloadId\":0,\"sofarBytes\":0,\"status\":0,\"totalBytes\":0,\"type\":0,\"url\":\"http://cdn.example/lk-ax4Oy3n0tinOBB62-EnrM7ZD9\"},{\"downloadId\":0,\"sofarBytes\":0,\"status\":0,\"totalBytes\":0,\"type\":3,\"url\":\"http://cdn.example/FtQLPgFHP0QPushXyqS7hHInAwIj\"}],\"id\":10121,\"lessonSize\":0,\"name\":\"测试下载0\"},{\"cover_url\":\"http://img.example/avatar/TfSVmTwqMa\",\"downloadSize\":0,\"downloadStatus\":0,\"files\":[{\"downloadId\":0,\"sofarBytes\":0,\"status\":0,\"totalBytes\":0,\"type\":3,\"url\":\"http://cdn.example/FuMhWOwoJS_X9ygIGBKqhR1rwd_r\"},{\"downloadId\":0,\"sofarBytes\":0,\"status\":0,\"totalBytes\":0,\"type\":0,\"url\":\"http://cdn.example/lrT0rIW4gqJ0PqGHF0Mx_e8fuBYA\"}],\"id\":10122,\"lessonSize\":0,\"name\":\"测试下载1\"}]";

    /**
     * Returns a new list, empty when nothing is stored or the stored text parses to no lessons;
     * lessons whose files list is empty are left out.
     */
    public static ArrayList<DownloadLessonInfo> initInfoListFromJson() {
        ArrayList<DownloadLessonInfo> result = new ArrayList<>();
        String downjson = PreferenceHelper.getInstance().getString(local_download_key);
        if (!TextUtils.isEmpty(downjson)) {
            List<DownloadLessonInfo> infolist = DownloadLessonInfo.parseList(downjson);
            if (!ListUtils.isEmpty(infolist)) {
                int size = infolist.size();
                for (int i = 0; i < size; i++) {
                    DownloadLessonInfo info = infolist.get(i);
                    // Entries saved as downloading come back as paused, so the restored list shows
                    // no transfer as running.
                    if (info.downloadStatus == DownLoad_Status_Downloading) {
                        info.downloadStatus = DownLoad_Status_Paused;
                    }
                    if (info != null && !ListUtils.isEmpty(info.files)) {
                        int tsize = info.files.size();
                        for (int j = 0; j < tsize; j++) {
                            if (info.files.get(j).status == DownLoad_Status_Downloading) {
                                info.files.get(j).status = DownLoad_Status_Paused;
                            }
                        }
                        result.add(info);
                    }
                }
            }
        }
        return result;
    }

    /**
     * True when FileDownloader reports its service as connected.
     */
    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    public boolean isDownloaded(int status) {
        // Only -3 counts as done; every other value, including this class's
        // DownLoad_Status_Completed (1), gives false.
        if (status == -3) {
            return true;
        }
        return false;
    }

    public int getStatus(int id, String path) {
        return FileDownloader.getImpl().getStatus(id, path);
    }

    public long getTotal(int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    public long getSoFar(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    /**
     * 根据资源id生成下载任务id，所以要保证id唯一
     */
    public static int getDownloadId(int lessonid, String url, int type, int lessontype) {
        // The id depends on the target path as well as the url, so lessonid, type and lessontype
        // all feed into it through getDownloadPath.
        return FileDownloadUtils.generateId(url, getDownloadPath(lessonid, url, type, lessontype));
    }

    //==========下载路径生成规约
    public static final String LessonDir = "lessons";
    public static final String DemoDir = "demos";

    /**
     * Example: lessonid 10, lessontype 1 and a url ending in /clip1 give
     * <root>/lessons/10/clip1.mp4 when type is 0, and <root>/lessons/10/clip1 for any other type.
     * An empty or null url gives an empty string, and a url with no slash is used whole as the
     * file name.
     */
    public static String getDownloadPath(int lessonid, String url, int type, int lessontype) {
        String downloadPath = "";
        if (!TextUtils.isEmpty(url)) {
            String filename = url.substring(url.lastIndexOf("/") + 1);
            if (type == 0) {
                downloadPath = getLessonPath(lessonid, lessontype) + File.separator + filename + ".mp4";
            } else {
                downloadPath = getLessonPath(lessonid, lessontype) + File.separator + filename;
            }
        }
        return downloadPath;
    }

    public static String getLessonPath(int lessonid, int lessontype) {
        String downloadlessondir = "";
        // Lesson type 2 selects the demos directory; any other value selects the lessons
        // directory.
        if (lessontype == 2) {
            downloadlessondir = FileUtils2.getRootDir() + "/" + DemoDir + "/" + lessonid;
        } else {
            downloadlessondir = FileUtils2.getRootDir() + "/" + LessonDir + "/" + lessonid;
        }
        return downloadlessondir;
    }

    /**
     * Same layout as the int version, for a lesson id given as text.
     */
    public static String getLessonPath(String lessonid, int lessontype) {
        String downloadlessondir = "";
        if (lessontype == 2) {
            downloadlessondir = FileUtils2.getRootDir() + "/" + DemoDir + "/" + lessonid;
        } else {
            downloadlessondir = FileUtils2.getRootDir() + "/" + LessonDir + "/" + lessonid;
        }
        return downloadlessondir;
    }

    public static void writeDoneLockFile(int lessonid, int lessontype) {
        // The directory is created first because createNewFile fails when the parent is missing;
        // an existing marker is left as is, and any failure is only logged.
        FileUtils2.ensureDir(getLessonPath(lessonid, lessontype));//保证目录存在
        String donelockpath = getLessonPath(lessonid, lessontype) + File.separator + "done.lock";
        File file = new File(donelockpath);
        if (file != null && !file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
        }
    }

    public static boolean checkDoneLockFileExists(int lessonid, int lessontype) {
        // Checks the same path that writeDoneLockFile creates.
        String donelockpath = getLessonPath(lessonid, lessontype) + File.separator + "done.lock";
        File file = new File(donelockpath);
        if (file != null && file.exists()) {
            return true;
        }
        return false;
    }
}
