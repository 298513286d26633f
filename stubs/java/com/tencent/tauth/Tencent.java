// Stand-in for the QQ connect SDK's Tencent (not served by any registry). There is no QQ app or
// QQ server here: login answers as QQ does for a user who accepts, with this device's openid for
// the app id (kept in preferences) and a fresh access token (kept too, for the user-info
// stand-in), so the app's own sign-in continues to its backend.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final String appId;
    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        // This makes a new instance, with its own token, on every call. The QQ SDK instead keeps
        // one instance and hands it back while the app id stays the same.
        return new Tencent(appId, context);
    }

    public String getAppId() {
        return appId;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("tencent_standin", Context.MODE_PRIVATE);
        String openid = prefs.getString("openid_" + appId, null);
        if (openid == null) {
            openid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("openid_" + appId, openid).apply();
        }
        String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        prefs.edit().putString("token_" + appId, accessToken).apply();
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", openid);
            response.put("access_token", accessToken);
            response.put("expires_in", 7776000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    /** Login answers without another activity, so there is never a result to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
