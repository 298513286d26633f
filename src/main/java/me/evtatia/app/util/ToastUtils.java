/*
 * Each call asks the package manager again for the running application's entry; nothing is cached.
 */
package me.evtatia.app.util;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's version and package, sent in request headers and the web pages' user agent.
 * (Toasts themselves are {@link ToastUtil}'s.) The running application is taken from the
 * framework, so the request headers can be built while the application class is starting.
 */
public class ToastUtils {

    /**
     * Gives null when the package manager has no entry for the package name, and the getters turn
     * that into a neutral value.
     */
    private static PackageInfo packageInfo() {
        Context context = ActivityThread.currentApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        // An empty string, not null, when there is no entry or no versionName, so header values
        // always have text.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getBundleId() {
        // Takes the package name from the running application directly, without a package manager
        // lookup.
        return ActivityThread.currentApplication().getPackageName();
    }
}
