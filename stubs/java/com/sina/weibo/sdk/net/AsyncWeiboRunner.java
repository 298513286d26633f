// Stand-in for the Weibo SDK's AsyncWeiboRunner (requests to the Weibo open API). Not served by
// any registry. There is no Weibo server here: it answers users/show.json, the one call the app
// makes, for the account the SSO stand-in signed in on this device (app key as "source", its uid
// and access token), with that account's names; another token or call fails as Weibo answers it.
// The reply goes to the listener on the main thread, as the SDK's does.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWeiboRunner {
    private final Context context;

    public AsyncWeiboRunner(Context context) {
        this.context = context.getApplicationContext();
    }

    public void requestAsync(String url, Map<String, String> params, String httpMethod, final d_2 listener) {
        SharedPreferences prefs = context.getSharedPreferences("weibo_standin", Context.MODE_PRIVATE);
        String source = params.get("source");
        String uid = prefs.getString("uid_" + source, null);
        final String body;
        final String error;
        if (!url.endsWith("users/show.json") || !"GET".equals(httpMethod)) {
            body = null;
            error = "{\"error\":\"Request Api not found!\",\"error_code\":10014}";
        } else if (uid == null || !uid.equals(params.get("uid"))
                || !prefs.getString("token_" + source, "").equals(params.get("access_token"))) {
            body = null;
            error = "{\"error\":\"invalid_access_token\",\"error_code\":21332}";
        } else {
            JSONObject user = new JSONObject();
            try {
                user.put("id", Long.parseLong(uid));
                user.put("idstr", uid);
                user.put("screen_name", "微博用户" + uid.substring(uid.length() - 4));
                user.put("name", "微博用户" + uid.substring(uid.length() - 4));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            body = user.toString();
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (body != null) listener.a(body);
                else listener.a(new com.sina.weibo.sdk.c.c_2(error));
            }
        });
    }
}
