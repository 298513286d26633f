package me.evtatia.app.helper.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;

import me.evtatia.app.EvtaTiaApplication;

/**
 * The app's QQ connection: its app id, the Tencent instance, sign-in, the user-info request and
 * sharing to QQ.
 */
public class QqHelper {

    private static final String APP_ID = "1105042377";
    private static final String USER_INFO_URL = "https://graph.qq.com/user/get_user_info";
    private static QqHelper instance;

    private final Tencent tencent;

    private QqHelper() {
        tencent = Tencent.createInstance(APP_ID, EvtaTiaApplication.getInstance());
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static synchronized QqHelper getInstance() {
        if (instance == null)
            instance = new QqHelper();
        return instance;
    }

    public Tencent getTencent() {
        return tencent;
    }

    public void login(Activity activity, IUiListener listener) {
        tencent.login(activity, "all", listener);
    }

    /**
     * Asks QQ for the signed-in user's profile; the reply's JSON goes to the listener on the main
     * thread, a failed request to its onError.
     */
    public void fetchUserInfo(String openId, String accessToken, String expiresIn, final IUiListener listener) {
        Request request = new Request.Builder().url(USER_INFO_URL + "?oauth_consumer_key=" + APP_ID + "&openid=" + openId
                + "&access_token=" + accessToken + "&format=json").get().build();
        final Handler main = new Handler(Looper.getMainLooper());
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new UiError(-1, e.getMessage(), null));
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String body = response.body().string();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(body);
                    }
                });
            }
        });
    }

    /**
     * Shares a web page to QQ: the text goes to the QQ app through the system's send action.
     */
    public static void shareToQq(String title, String summary, String url, String appName, Activity activity, IUiListener listener) {
        sendText(activity, "com.tencent.mobileqq", title, summary + " " + url);
    }

    /** Hands a titled text to the given app (or the chooser when it is not installed). */
    static void sendText(Activity activity, String packageName, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
        if (intent.setPackage(packageName).resolveActivity(activity.getPackageManager()) == null)
            intent.setPackage(null);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
