package me.evtatia.app.helper.config;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.a.a.a_2;
import com.sina.weibo.sdk.a.b_2;
import com.sina.weibo.sdk.a.c_2;

/** Weibo sign-in: the app key, the SSO handler and authorizing through it. */
public class WeiboHelper {

    private static final String APP_KEY = "evtatia-weibo";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    public static String getAppKey() {
        return APP_KEY;
    }

    public static a_2 createSsoHandler(Activity activity) {
        return new a_2(activity, new com.sina.weibo.sdk.a.a_2(activity, APP_KEY, REDIRECT_URL, ""));
    }

    /** The callback gets the access token when the user accepts; failures and cancels end quietly. */
    public static void authorize(a_2 ssoHandler, final AuthCallback callback) {
        ssoHandler.a(new c_2() {
            @Override
            public void a(Bundle values) {
                b_2 token = b_2.a(values);
                if (token != null && token.a()) {
                    callback.onResult(token);
                }
            }

            @Override
            public void a(com.sina.weibo.sdk.c.c_2 exception) {
            }

            @Override
            public void a() {
            }
        });
    }
}
