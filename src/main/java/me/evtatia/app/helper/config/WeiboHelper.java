/*
 * Static helpers around the Weibo SDK. createSsoHandler builds the a_2 that authorize drives, and
 * authorize wraps the caller's AuthCallback in a c_2 listener. share hands text to the Weibo app
 * through QqHelper.sendText, and the lazily made instance holds no state.
 */
package me.evtatia.app.helper.config;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.a.b_2;
import com.sina.weibo.sdk.a.c_2;

/**
 * The app's Weibo connection: its app key, the SSO handler, authorization and sharing a web page.
 */
public class WeiboHelper {

    private static final String APP_KEY = "2045436852";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "";
    private static WeiboHelper instance;

    public static String getAppKey() {
        return APP_KEY;
    }

    public static synchronized WeiboHelper getInstance() {
        if (instance == null)
            instance = new WeiboHelper();
        return instance;
    }

    public static com.sina.weibo.sdk.a.a.a_2 createSsoHandler(Activity activity) {
        // The inner a_2 is built from the activity, the app key, REDIRECT_URL and SCOPE. The outer
        // a_2 wraps it with the same activity.
        return new com.sina.weibo.sdk.a.a.a_2(activity, new com.sina.weibo.sdk.a.a_2(activity, APP_KEY, REDIRECT_URL, SCOPE));
    }

    /** The activity that shares go out from. */
    public static Activity createShareHandler(Activity activity) {
        return activity;
    }

    /** Authorizes through SSO; the callback gets the access token when it is valid. */
    public static void authorize(com.sina.weibo.sdk.a.a.a_2 ssoHandler, final AuthCallback callback) {
        ssoHandler.a(new c_2() {
            @Override
            public void a(Bundle values) {
                // The callback runs only when b_2.a(values) returns non-null and that object's a()
                // returns true. The other two a overloads are empty, so those paths end without
                // any call.
                b_2 token = b_2.a(values);
                if (token != null && token.a())
                    callback.onResult(token);
            }

            @Override
            public void a(com.sina.weibo.sdk.c.c_2 exception) {
            }

            @Override
            public void a() {
            }
        });
    }

    /** Shares a web page to Weibo. */
    public void share(com.sina.weibo.sdk.a.a.a_2 ssoHandler, Activity shareHandler, String title, String text, String appName, String url, Activity activity) {
        // Sent from shareHandler, which createShareHandler returns unchanged, with text and url
        // joined by a space.
        QqHelper.sendText(shareHandler, "com.sina.weibo", title, text + " " + url);
    }
}
