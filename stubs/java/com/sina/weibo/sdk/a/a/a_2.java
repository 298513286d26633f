// Stand-in for the Weibo SDK's SSO handler (SsoHandler; called by its obfuscated name
// com.sina.weibo.sdk.a.a.a_2, with a(listener) = authorize and a(int, int, Intent) = the activity
// result hook). Not served by any registry. There is no Weibo app or server here: authorize answers
// as Weibo does for a user who accepts, with this device's numeric uid for the app key (kept in
// preferences) and a fresh token (kept too, for the open API stand-in), so the app's own sign-in
// continues to its backend.
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.UUID;

import com.sina.weibo.sdk.a.c_2;

public class a_2 {
    private final Activity activity;
    private final com.sina.weibo.sdk.a.a_2 authInfo;

    public a_2(Activity activity, com.sina.weibo.sdk.a.a_2 authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void a(final c_2 listener) {
        SharedPreferences prefs = activity.getSharedPreferences("weibo_standin", Context.MODE_PRIVATE);
        String key = "uid_" + appKey();
        String uid = prefs.getString(key, null);
        if (uid == null) {
            uid = String.valueOf(1000000000L + (new SecureRandom().nextLong() & Long.MAX_VALUE) % 9000000000L);
            prefs.edit().putString(key, uid).apply();
        }
        String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
        prefs.edit().putString("token_" + appKey(), token).apply();
        final Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", token);
        values.putString("expires_in", "157679999");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(values);
            }
        });
    }

    /** Authorization answers without another activity, so there is no result to hand on. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    private String appKey() {
        return authInfo == null ? "" : authInfo.appKey;
    }
}
