// Stand-in for the cocos2d-x Java library's Cocos2dxHelper (not served by any registry): keeps the
// activity, its activity-result listeners and the keep-screen-on flag; the native engine calls are
// not available.
package org.cocos2dx.lib;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import java.util.LinkedHashSet;
import java.util.Set;

public class Cocos2dxHelper {
    private static Activity activity;
    private static final Set<PreferenceManager.OnActivityResultListener> resultListeners = new LinkedHashSet<>();
    private static boolean active;

    public interface Cocos2dxHelperListener {
        void showDialog(String title, String message);

        void runOnGLThread(Runnable runnable);
    }

    public static void init(Activity owner) {
        // Only stores the owner; cocos2d-x's init also sets up its music and sound players and
        // passes the APK path to native code.
        activity = owner;
    }

    public static void onResume() {
        active = true;
    }

    public static void onPause() {
        active = false;
    }

    public static Set<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners() {
        return resultListeners;
    }

    public static void setKeepScreenOn(final boolean on) {
        final Activity target = activity;
        if (target == null) return;
        target.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (on) target.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else target.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }
}
