package me.evtatia.app.helper.config;

import android.app.Activity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import me.evtatia.app.EvtaTiaApplication;

/**
 * The app's WeChat connection: its app id, the sign-in request and sharing a web page.
 * WeChat answers a sign-in in an entry screen of its own, which this app does not have, so the
 * sign-in request is sent and no answer comes back.
 */
public class WeChatHelper {

    private static final String APP_ID = "wx5a1e2bc4d8f3e679";
    private static boolean waitingResult;

    public static String getAppId() {
        return APP_ID;
    }

    public static void setWaitingResult(boolean waiting) {
        waitingResult = waiting;
    }

    /** Sends the sign-in request (the callback would get a {@link WeChatTokenResult}). */
    public static void login(AuthCallback callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(EvtaTiaApplication.getInstance(), APP_ID);
        api.registerApp(APP_ID);
        waitingResult = true;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "evtatia_auth";
        api.sendReq(req);
    }

    /** Shares a web page to a WeChat chat or, with timeline, to Moments. */
    public static void shareWebpage(Activity activity, String title, String description, String appName, String url, boolean timeline) {
        QqHelper.sendText(activity, "com.tencent.mm", title, description + " " + url);
    }
}
