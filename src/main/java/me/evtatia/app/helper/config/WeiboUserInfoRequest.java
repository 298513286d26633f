/*
 * Holds the context, app key and b_2 given at construction. Each call sends a GET with source, uid
 * and access_token parameters through AsyncWeiboRunner, and the reply reaches the d_2 listener.
 */
package me.evtatia.app.helper.config;

import android.content.Context;

import com.sina.weibo.sdk.a.b_2;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.d_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks Weibo for a user's profile (users/show) with the signed-in access token; the reply goes to
 * the listener.
 */
public class WeiboUserInfoRequest {

    private static final String USERS_SHOW_URL = "https://api.weibo.com/2/users/show.json";

    private final Context context;
    private final String appKey;
    private final b_2 token;

    public WeiboUserInfoRequest(Context context, String appKey, b_2 token) {
        this.context = context;
        this.appKey = appKey;
        this.token = token;
    }

    public void requestUserInfo(long uid, d_2 listener) {
        Map<String, String> params = new HashMap<>();
        params.put("source", appKey);
        params.put("uid", String.valueOf(uid));
        // access_token is whatever token.c() returns at call time. The uid goes as decimal text,
        // so 123 becomes "123".
        params.put("access_token", token.c());
        new AsyncWeiboRunner(context).requestAsync(USERS_SHOW_URL, params, "GET", listener);
    }
}
