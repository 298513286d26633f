package me.evtatia.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import me.evtatia.app.EvtaTiaApplication;

/**
 * The installed app's version and package, sent in request headers and the web pages' user agent.
 * (Toasts themselves are {@link ToastUtil}'s.)
 */
public class ToastUtils {

    private static PackageInfo packageInfo() {
        Context context = EvtaTiaApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getBundleId() {
        return EvtaTiaApplication.getInstance().getPackageName();
    }
}
