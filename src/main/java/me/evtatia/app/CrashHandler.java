/*
 * Records uncaught exceptions to a log file on external storage, then passes them on to the
 * handler that was the process default when this object was created. getInstance lazily creates
 * one shared handler. uncaughtException broadcasts a close-playback action and writes an entry to
 * evtatia/log/error.log: a timestamp, the text from getDeviceInfo, the exception message and up to
 * 64 stack frames. It then calls the saved default handler. getDeviceInfo reads package version
 * data, the logged-in user from the application object, and the static fields of Build through
 * reflection.
 */
package me.evtatia.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统崩溃处理
 **/
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    // CrashHandler实例
    private static CrashHandler INSTANCE = null;

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {
        if (INSTANCE == null)
            INSTANCE = new CrashHandler();
        return INSTANCE;
    }


    /**
     * 当UncaughtException发生时会转入该重写的方法来处理, 保存手机系相关信息及异常信息到sd卡上
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 通知关闭播放状态
        EvtaTiaApplication.getInstance().sendBroadcast(new Intent("me.evtatia.app.service.ACTION_PLAYSTATE_CLOSE"));
        if (null != Environment.getExternalStorageDirectory()) {
            try {
                String destinationFolder = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + File.separator + "evtatia" + File.separator + "log";
                File logDirectory = new File(destinationFolder);
                if (!logDirectory.isDirectory() && !logDirectory.mkdirs()) {
                    logDirectory.mkdirs();
                }
                String STORE_PATH = destinationFolder + File.separator + "error.log";
                // 大于1M 清理
                FileWriter fw;
                // When the existing log exceeds 1 MiB (1024 * 1024 = 1,048,576 bytes) it is
                // truncated and rewritten starting with this crash; otherwise this entry is
                // appended. A missing file has length 0, so it is created in append mode.
                if (new File(STORE_PATH).length() > 1024 * 1024) {
                    fw = new FileWriter(STORE_PATH, false);// 清空原有内容
                } else {
                    fw = new FileWriter(STORE_PATH, true);// 不清空原有内容，接着添加
                }
                // collect relevant debug info
                Date d = new Date();
                fw.write(d + "\r\n");
                fw.write(getDeviceInfo() + "\r\n");
                fw.write(ex.getMessage()  + "\r\n");
                StringBuilder sb = new StringBuilder();
                StackTraceElement[] elements = ex.getStackTrace();
                // Frames are capped at 64 so a very deep trace, such as one from runaway
                // recursion, keeps the entry bounded.
                for (int i = 0; i < elements.length && i < 64; i++) {
                    sb.append(" class:" + elements[i].getClassName() + " method:"
                            + elements[i].getMethodName() + "  line:"
                            + elements[i].getLineNumber() + "\n");
                }
                fw.write(sb.toString() + "\r\n\r\n");
                fw.close();
                ex.printStackTrace();
            } catch (Exception e) {
                // A failure while writing the log is only logged here, so the saved default
                // handler below still runs.
                android.util.Log.e("crash handler", "load file failed...", e.getCause());
            }
            // 交给系统处理
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 获取APP异常后的手机设备信息
     */
    public static String getDeviceInfo() {
        // Returns lines for the package name, version name and code, and for a logged-in user the
        // id and nickname. The map of api_level plus Build fields follows in HashMap's toString
        // form, such as {api_level=21, MODEL=..., ...}.
        StringBuilder sb = new StringBuilder();
        Map<String, String> SQRT2_infos = new HashMap<String, String>();
        // Any exception stops collection at that point; whatever sb and the map already hold is
        // still returned.
        try {
            PackageManager packageManager = EvtaTiaApplication.getInstance().getPackageManager();
            String SQRT2_PKGName = EvtaTiaApplication.getInstance().getPackageName();
            String SQRT2_versionName = "";
            String SQRT2_versionCode = "";
            int Build_VERSION_SDK_INT = Build.VERSION.SDK_INT;// 系统SDK
            sb.append("packageName : " + SQRT2_PKGName + "\r\n");
            PackageInfo packageInfo = packageManager.getPackageInfo(SQRT2_PKGName,
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                SQRT2_versionName = packageInfo.versionName;
                SQRT2_versionCode = packageInfo.versionCode + "";
                sb.append("versionName : " + SQRT2_versionName + "\r\n");
                sb.append("versionCode : " + SQRT2_versionCode + "\r\n");
            }
            if (EvtaTiaApplication.getInstance().isLoggedIn()) {
                sb.append("userId : " + EvtaTiaApplication.getInstance().getUid() + "\r\n");
                sb.append("nickName :" + EvtaTiaApplication.getInstance().getLogin().getNickname()
                        + "\r\n");
            }
            SQRT2_infos.put("api_level", Build_VERSION_SDK_INT + "");
            // getDeclaredFields returns only fields declared on Build itself, not those of nested
            // classes such as Build.VERSION, so the SDK level appears only as the api_level entry
            // added above.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                // setAccessible lets non-public fields be read too, and get(null) reads each
                // field's static value.
                field.setAccessible(true);
                SQRT2_infos.put(field.getName(), field.get(null).toString());
            }
        } catch (Exception e) {
            android.util.Log.e("", "an error occured when collect package info", e);
        }
        sb.append(SQRT2_infos.toString());

        return sb.toString();
    }
}
