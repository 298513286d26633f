// Stand-in for the QQ connect SDK's UserInfo (get_user_info; not served by any registry). There is
// no QQ server here: it answers for the account the Tencent login stand-in signed in on this
// device, when the token's openid and access token are that account's, with its nickname; any
// other token gets QQ's "token invalid" reply (ret 100014). The reply goes to the listener on the
// main thread, as the SDK's does.
package com.tencent.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final Context context;
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.context = context.getApplicationContext();
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("tencent_standin", Context.MODE_PRIVATE);
        String openId = prefs.getString("openid_" + token.getAppId(), null);
        boolean valid = openId != null && openId.equals(token.getOpenId())
                && token.getAccessToken() != null && token.getAccessToken().equals(prefs.getString("token_" + token.getAppId(), null));
        final JSONObject response = new JSONObject();
        try {
            if (valid) {
                response.put("ret", 0);
                response.put("msg", "");
                response.put("nickname", "QQ用户" + openId.substring(0, 6));
            } else {
                response.put("ret", 100014);
                response.put("msg", "token is invalid");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
