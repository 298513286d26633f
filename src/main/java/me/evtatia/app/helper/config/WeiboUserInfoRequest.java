package me.evtatia.app.helper.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.a.b_2;
import com.sina.weibo.sdk.net.d_2;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Asks Weibo for a user's profile (users/show) with the signed-in access token; the reply goes to
 * the listener on the main thread.
 */
public class WeiboUserInfoRequest {

    private static final String USERS_SHOW_URL = "https://api.weibo.com/2/users/show.json";

    private final String appKey;
    private final b_2 token;

    public WeiboUserInfoRequest(Context context, String appKey, b_2 token) {
        this.appKey = appKey;
        this.token = token;
    }

    public void requestUserInfo(long uid, final d_2 listener) {
        Request request = new Request.Builder().url(USERS_SHOW_URL + "?source=" + appKey + "&uid=" + uid
                + "&access_token=" + token.c()).get().build();
        final Handler main = new Handler(Looper.getMainLooper());
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.a(new com.sina.weibo.sdk.c.c_2(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String body = response.body().string();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.a(body);
                    }
                });
            }
        });
    }
}
