/*
 * Lazy, synchronized singleton wrapping one Tencent instance built with the application context.
 * Sign-in and user-info requests go through that shared instance. The static share helpers build
 * plain send intents and are reused by WeChatHelper and WeiboHelper.
 */
package me.evtatia.app.helper.config;

import android.app.Activity;
import android.content.Intent;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import me.evtatia.app.EvtaTiaApplication;

/**
 * The app's QQ connection: its app id, the Tencent instance, sign-in, the user-info request and
 * sharing to QQ.
 */
public class QqHelper {

    private static final String APP_ID = "1105042377";
    private static QqHelper instance;

    private final Tencent tencent;

    private QqHelper() {
        // Created once per process with the application context, which outlives any activity that
        // calls in.
        tencent = Tencent.createInstance(APP_ID, EvtaTiaApplication.getInstance());
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static synchronized QqHelper getInstance() {
        if (instance == null)
            instance = new QqHelper();
        return instance;
    }

    public Tencent getTencent() {
        return tencent;
    }

    public void login(Activity activity, IUiListener listener) {
        tencent.login(activity, "all", listener);
    }

    /**
     * Asks QQ (get_user_info) for the profile of the user with this openid and token; the reply's
     * JSON goes to the listener.
     */
    public void fetchUserInfo(String openId, String accessToken, String expiresIn, IUiListener listener) {
        // Openid and token are set on the shared instance first, because UserInfo is built from
        // the QQ token that getQQToken returns afterwards. They replace any earlier values.
        tencent.setOpenId(openId);
        tencent.setAccessToken(accessToken, expiresIn);
        new UserInfo(EvtaTiaApplication.getInstance(), tencent.getQQToken()).getUserInfo(listener);
    }

    /**
     * Shares a web page to QQ: the text goes to the QQ app through the system's send action.
     */
    public static void shareToQq(String title, String summary, String url, String appName, Activity activity, IUiListener listener) {
        // The text is the summary, a space and the link. For example, summary S and url u give "S
        // u".
        sendText(activity, "com.tencent.mobileqq", title, summary + " " + url);
    }

    /** Hands a titled text to the given app (or the chooser when it is not installed). */
    static void sendText(Activity activity, String packageName, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
        // If the named package has no activity for this send, the package is cleared so the
        // chooser lists any app that accepts plain text.
        if (intent.setPackage(packageName).resolveActivity(activity.getPackageManager()) == null)
            intent.setPackage(null);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
