package me.evtatia.app.helper.config;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/** QQ sign-in: the app's QQ id and the one QQ API object, made at the first login. */
public class QqHelper {

    private static final String APP_ID = "evtatia-qq";

    private static QqHelper instance;

    private Tencent tencent;

    public static String getAppId() {
        return APP_ID;
    }

    public static synchronized QqHelper getInstance() {
        if (instance == null) {
            instance = new QqHelper();
        }
        return instance;
    }

    /** Null until a login has been started. */
    public Tencent getTencent() {
        return tencent;
    }

    public void login(Activity activity, IUiListener listener) {
        if (tencent == null) {
            tencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
        }
        tencent.login(activity, "all", listener);
    }
}
