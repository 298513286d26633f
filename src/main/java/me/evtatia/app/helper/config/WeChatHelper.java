/*
 * Keeps the pending sign-in in two static fields. login sets the flag and the callback, and
 * setWaitingResult sets the flag and always drops the callback. deliverToken reads both, clears
 * them, then calls at most one receiver.
 */
package me.evtatia.app.helper.config;

import android.app.Activity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import me.evtatia.app.EvtaTiaApplication;

/**
 * The app's WeChat connection: its app id and secret, the sign-in request, who waits for its
 * answer, and sharing a web page. WeChat answers a sign-in in the app's entry screen
 * (wxapi.WXEntryActivity), which hands the token to the waiting one through {@link #deliverToken}.
 */
public class WeChatHelper {

    private static final String APP_ID = "wx5a1e2bc4d8f3e679";
    private static final String APP_SECRET = "3f4063d9996067a43b707d572cf3a47d";
    private static boolean waitingResult;
    private static AuthCallback waitingCallback;

    public static String getAppId() {
        return APP_ID;
    }

    public static String getAppSecret() {
        return APP_SECRET;
    }

    /** A sign-in request without a callback (the login screen's) is waiting, or none. */
    public static void setWaitingResult(boolean waiting) {
        waitingResult = waiting;
        // Dropping the callback here means a login-screen request never reaches an older login
        // callback.
        waitingCallback = null;
    }

    /**
     * Hands the token of the sign-in WeChat answered to the one waiting and ends the wait: the
     * callback of {@link #login}, else signIn (the login screen sent the request); none when
     * nothing waits.
     */
    public static void deliverToken(WeChatTokenResult token, AuthCallback signIn) {
        // Both fields are read before setWaitingResult clears them. For example, login(cb)
        // followed by deliverToken(t, entry) calls cb. setWaitingResult(true) followed by
        // deliverToken(t, entry) calls entry. With nothing pending, the token is dropped.
        AuthCallback waiting = waitingCallback != null ? waitingCallback : signIn;
        boolean wanted = waitingResult;
        setWaitingResult(false);
        if (wanted) waiting.onResult(token);
    }

    /** Sends the sign-in request; the callback gets the {@link WeChatTokenResult}. */
    public static void login(AuthCallback callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(EvtaTiaApplication.getInstance(), APP_ID);
        // registerApp comes before sendReq, and the wait is recorded before the request goes out,
        // so the answer finds it.
        api.registerApp(APP_ID);
        waitingResult = true;
        waitingCallback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "evtatia_auth";
        api.sendReq(req);
    }

    /** Shares a web page to a WeChat chat or, with timeline, to Moments. */
    public static void shareWebpage(Activity activity, String title, String description, String appName, String url, boolean timeline) {
        // Goes through QqHelper.sendText to the WeChat package, with the description and the link
        // joined by a space.
        QqHelper.sendText(activity, "com.tencent.mm", title, description + " " + url);
    }
}
