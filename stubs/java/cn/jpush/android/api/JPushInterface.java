// Stand-in for the JPush SDK's JPushInterface (not served by any registry): there is no push
// service here, so setting an alias succeeds locally and is answered with code 0 on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class JPushInterface {
    private static boolean debugMode;
    private static String alias;

    /**
     * Does nothing here, while the JPush SDK's init starts its push service.
     */
    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        alias = newAlias;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.gotResult(0, newAlias, Collections.<String>emptySet());
            }
        });
    }
}
