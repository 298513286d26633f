/*
 * Builds and sends HTTP requests to the app's backend and to WeChat's open API through one OkHttp
 * client held by a lazily created singleton. Relative paths become absolute URLs through
 * getFullUrl, which uses the versioned prefix in urlPrefix, or through getTestUrl, which uses the
 * v3 base. useServer can redirect both bases, and the static block calls it at class load when a
 * system property names a server. Replies come back three ways: OkHttp Callbacks such as
 * SimpleCallback posting Messages to a Handler; MessageObj receivers fed from AsyncTask threads
 * through onOttoResponse/onOttoFailure; and JSON read from ObjectCache under an MD5 of a URL,
 * delivered before the network reply. The static isHttpResponseSuccess overloads parse those
 * Message payloads on the receiving side. Instance methods build requests from mApplication, so
 * createInstance (or getInstance, which calls it) must run first.
 */
package me.evtatia.app.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.calmetro.evtatia.R;
import com.google.gson.Gson;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.evtatia.app.CrashHandler;
import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.helper.config.AppConfig;
import me.evtatia.app.model.Base;
import me.evtatia.app.model.BaseWrapper;
import me.evtatia.app.model.Classis;
import me.evtatia.app.model.District;
import me.evtatia.app.model.GuitarProInfor;
import me.evtatia.app.model.PairMode;
import me.evtatia.app.model.Ranking;
import me.evtatia.app.model.ScoreResult;
import me.evtatia.app.ui.activity.SplashActivity;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.Md5;
import me.evtatia.app.utils.MessageFile;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.utils.ObjectCache;
import me.evtatia.app.utils.SimpleCallbackImp;

import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Api {

    /**
     * These six codes are the tpye argument of both relationShipUtil overloads, which turn each
     * one into an endpoint path of the same lowercase name; any other number keeps the default
     * path "follow". The Handler overload also echoes the code back as arg1 of the reply Message,
     * so one Handler can tell which action answered.
     */
    public static final int FOLLOW = 0;//操作  0 关注 1 取消关注 2 黑名单 3取消黑名单 4举报 5请求
    public static final int UNFOLLOW = 1;
    public static final int BLOCK = 2;
    public static final int UNBLOCK = 3;
    public static final int FLAG = 4;
    public static final int REQUEST = 5;

    /**
     * Set only by createInstance and never reassigned afterwards; most methods call its
     * newRequestBuilder, so an Api built any other way would throw on its first request.
     */
    private EvtaTiaApplication mApplication;
    /**
     * Shared by every call in this class; createInstance gives it a disk cache and timeouts,
     * setTimeout later changes the connect and read timeouts, and cancelRequest cancels by tag on
     * it.
     */
    private OkHttpClient mHttpClient = new OkHttpClient();
    /**
     * Written only inside the synchronized createInstance; volatile so a thread reading it sees
     * the fully configured instance.
     */
    private static volatile Api sInstance;

    /**
     * Default v1 base; urlPrefix starts with this value unless useServer or setUrlPrefix replaces
     * it.
     */
    private static String CDNURL = "https://backend.example/v1/";
    private static String LocalURL = "http://192.168.1.58:7001/v1/";
    /**
     * The v3 base prepended by getTestUrl; useServer is the only code here that changes it.
     */
    private static String TestOnlineUrl = "http://backend.example:2525/v3/";
    /**
     * Must end in "v1/": getFullUrl strips exactly those three characters when a path already
     * names its own version, and setUrlPrefix keeps that ending.
     */
    public static String urlPrefix = CDNURL;
    /** Upload host (host:port) the Qiniu uploads use instead of the SDK's own zone lookup; null = the SDK's. */
    public static String uploadHost;
    /** Server answering WeChat's open API (api.weixin.qq.com) instead of WeChat; null = WeChat's own. */
    private static String weixinApiHost;

    static {
        // Setting "evtatia.server" (system property, a base URL such as http://127.0.0.1:8080): both API
        // bases and the upload host point at that server. Unset: the built-in addresses.
        String server = System.getProperty("evtatia.server");
        // Runs once when the class loads, before any URL is built, so a non-empty property
        // redirects every later request; an empty or missing property leaves the built-in bases in
        // place.
        if (server != null && !server.isEmpty()) useServer(server);
    }

    public static void useServer(String base) {
        setUrlPrefix(base + "/v1/");
        TestOnlineUrl = base + "/v3/";
        // The regex removes the scheme only at the start, and "https?" matches both http and
        // https, so both schemes leave a bare host:port for the upload zone.
        uploadHost = base.replaceFirst("^https?://", "");
        weixinApiHost = base;
    }

    /** The WeChat open-API url, on the server the setting names when it names one. */
    private static String weixinApi(String url) {
        return weixinApiHost == null ? url : url.replace("https://api.weixin.qq.com", weixinApiHost);
    }

    /** The zone for Qiniu's Configuration.Builder.zone: null keeps the SDK's default. */
    public static com.qiniu.android.common.Zone uploadZone() {
        // Wraps the single uploadHost in a FixedZone, so every upload targets that host; while
        // uploadHost is null the caller gets null and the SDK keeps its default zone.
        return uploadHost == null ? null : new com.qiniu.android.common.FixedZone(new String[]{uploadHost});
    }

    /**
     * Returns true only when the active network is a mobile one. A null context or a null
     * ConnectivityManager returns false silently; no active network shows the disconnected toast
     * and returns false; Wi-Fi and any other active type return false with no toast.
     */
    public static boolean isMobile(Context ctx) {
        if (ctx != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetInfo = connectivityManager
                        .getActiveNetworkInfo();
                if (activeNetInfo == null) {
                    ToastUtil.showToast(R.string.network_disconnected);
                } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matching ignores case, so "cn" and "CN" both give "zh-hans"; TW and HK both map to
     * "zh-hant"; any other code returns defaultLang unchanged. lang is the receiver of
     * equalsIgnoreCase, so it must not be null.
     */
    public static String langProxy(String lang, String defaultLang) {
        if (lang.equalsIgnoreCase("CN")) {
            return "zh-hans";
        } else if (lang.equalsIgnoreCase("TW")) {
            return "zh-hant";
        } else if (lang.equalsIgnoreCase("HK")) {
            return "zh-hant";
        } else {
            return defaultLang;
        }
    }

    /**
     * Only newGetRequest sets a tag, and that tag is the URL it was given before the query string
     * is attached, so only GETs built there can be cancelled, and only by that exact URL.
     */
    public void cancelRequest(String tag) {
        mHttpClient.cancel(tag);
    }

    /**
     * 跳转到启动界面
     */
    public static void goSplash() {
        // Built on the application context rather than an Activity, so the new-task flag below is
        // required for startActivity to work.
        Intent intent = new Intent(EvtaTiaApplication.getInstance(), SplashActivity.class);
        // CLEAR_TASK together with NEW_TASK discards the current back stack, leaving
        // SplashActivity as the only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        EvtaTiaApplication.getInstance().startActivity(intent);
    }

    /**
     * Returns "" instead of an empty string resource; the string is looked up twice, once for the
     * test and once for the result.
     */
    public static String getResString(int resid) {
        return !TextUtils.isEmpty(EvtaTiaApplication.getInstance().getString(resid)) ? EvtaTiaApplication.getInstance().getString(resid) : "";
    }


    /**
     * Gson-based parse of a reply Message. The payload may be a raw String or a MessageObj.Msg,
     * whose loading footer is finished first and whose result string is then parsed. Returns null
     * when the content is empty, when the payload has another type, or when Gson throws; in that
     * last case the bad content and the stack are appended to an error log on external storage.
     */
    public static <T> T isHttpResponseSuccess(Type cls, Message message) {
        String content = null;
        if (message.obj instanceof String) {
            content = (String) message.obj;
        } else if (message.obj instanceof MessageObj.Msg) {
            @SuppressWarnings("unused")
            boolean toast = ((MessageObj.Msg) message.obj).toast;
            MessageObj.Msg data = (MessageObj.Msg) message.obj;
            // The footer is finished before parsing, so the loading indicator stops even when the
            // parse below fails.
            if (data.footer != null) {
                data.footer.finish();
            }
            // A Msg payload contributes only its result text; the toast flag read just above does
            // not change what this overload does.
            content = data.result;
        } else if (message.obj != null) {

        }
        T o = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                o = new Gson().fromJson(content, cls);
            } catch (Exception e) {
                try {
                    // This is the same error.log that uploadErrorLog sends by default when it is
                    // given an empty path.
                    String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "evtatia" + File.separator + "log";
                    File dir = new File(logDir);
                    if (!dir.isDirectory()) {
                        if (!dir.mkdirs()) {
                            dir.mkdirs();
                        }
                    }
                    String logPath = logDir + File.separator + "error.log";
                    FileWriter fileWriter = null;
                    // Caps the log size: once the file is larger than 1 MiB (1048576 bytes) it is
                    // reopened in overwrite mode, so this entry replaces the old contents; smaller
                    // files are appended to.
                    if (new File(logPath).length() > 1024 * 1024) {
                        fileWriter = new FileWriter(logPath, false);
                    } else {
                        fileWriter = new FileWriter(logPath, true);
                    }
                    // Each entry is a time stamp, device info, the content that failed to parse,
                    // the exception message and its stack, then a blank line separating it from
                    // the next entry.
                    fileWriter.write(new Date() + "\r\n");
                    fileWriter.write(CrashHandler.getDeviceInfo() + "\r\n");
                    fileWriter.write(content + "\r\n");
                    fileWriter.write(e.getMessage() + "\r\n");
                    StringBuilder sb = new StringBuilder();
                    StackTraceElement[] els = e.getStackTrace();
                    // At most 64 frames are written, to bound the entry size for deep stacks.
                    for (int i = 0, len = els.length; i < len && i < 64; i++) {
                        sb.append(" class:" + els[i].getClassName() + " method:"
                                + els[i].getMethodName() + "  line:" + els[i].getLineNumber() + "\n");
                    }
                    fileWriter.write(sb.toString() + "\r\n\r\n");
                    fileWriter.close();
                } catch (Exception e2) {

                }
            }
        }
        // Null here means either no content or a failed parse; callers cannot tell the two apart.
        return o;
    }

    /**
     * Same as the four-argument form with autoParse true, so a success returns the unwrapped data
     * rather than the Base wrapper.
     */
    public static <T> T isHttpResponseSuccess(Context ctx, Class cls, Message message) {
        return isHttpResponseSuccess(ctx, cls, message, true);
    }

    /**
     * @param context             if null no toast
     */
    public static <T> T isHttpResponseSuccess(Context context, Class cls, Message message, boolean autoParse) {
        // A plain String payload, which is what SimpleCallback sends, skips every branch and
        // returns null; only a MessageObj.Msg is parsed here.
        if (message.obj instanceof String) {
        } else if (message.obj instanceof MessageObj.Msg) {
            MessageObj.Msg data = (MessageObj.Msg) message.obj;
            if (data.footer != null) {
                data.footer.finish();
            }
            String content = data.result;
            // Empty content returns null with the footer already finished, so a blank reply stops
            // the loading state without a toast.
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            try {
                // cls must declare parse(String) itself; getDeclaredMethod does not search
                // superclasses. The method is invoked with cls as receiver, which Java ignores for
                // a static method. A missing method or a throw inside parse lands in the catch
                // below and yields null.
                Method method = cls.getDeclaredMethod("parse", new Class[]{String.class});
                Object o = method.invoke(cls, new Object[]{content});
                if (o instanceof Base) {
                    Base bs = (Base) o;
                    // A result of 1 counts as success; any other value takes the failure branch
                    // with its optional toast.
                    if (bs.getResult() == 1) {
                        o = bs.getData();
                        // finishAll is called when the page marker last_id is "0" or ":", when the
                        // data is an empty List, or when a BaseWrapper reports isEnd; any one of
                        // these is enough.
                        if (data.footer != null && ("0".equals(bs.getLast_id()) ||
                                ":".equals(bs.getLast_id()) ||
                                (o instanceof List && ((List) o).isEmpty()) ||
                                (o instanceof BaseWrapper && ((BaseWrapper) o).isEnd()))) {
                            data.footer.finishAll();
                        }
                        // The raw JSON reply is stored under the Msg key only for a non-null
                        // payload and a non-empty key. An empty list is never stored, so an empty
                        // page cannot overwrite a cached full one; a BaseWrapper is stored only
                        // when canCache allows it, and any other payload type is always stored.
                        if (o != null && !TextUtils.isEmpty(data.key)) {
                            if (o instanceof List) {
                                List list = (List) o;
                                if (!list.isEmpty()) {
                                    ObjectCache.getInstance(null).writeString(data.key, data.result);
                                }
                            } else if (o instanceof BaseWrapper) {
                                BaseWrapper wrapper = (BaseWrapper) o;
                                if (wrapper.canCache()) {
                                    ObjectCache.getInstance(null).writeString(data.key, data.result);
                                }
                            } else {
                                ObjectCache.getInstance(null).writeString(data.key, data.result);
                            }
                        }
                        // autoParse true hands back just getData(), such as the List itself; false
                        // hands back the whole Base, so the caller can also read fields like
                        // last_id and desc.
                        return autoParse ? (T) o : (T) bs;
                    } else {
                        // On a non-1 result the footer is told the load failed; the desc toast
                        // additionally needs a non-null context and the Msg toast flag.
                        if (data.footer != null) {
                            data.footer.onFaile();
                        }
                        if (context != null && data.toast) {
                            EvtaTiaUtils.toast(context, bs.getDesc());
                        }
                    }
                } else if (o instanceof Ranking) {
                    Ranking ranking = (Ranking) o;
                    if (ranking.getResult() == 1) {
                        if (data.footer != null &&
                                (ranking.getRank() == null || ranking.getRank().isEmpty())) {
                            data.footer.finishAll();
                        }
                        return (T) o;
                    } else {
                        if (context != null && data.toast) {
                            EvtaTiaUtils.toast(context, ranking.getDesc());
                        }
                    }
                }

            } catch (Exception e) {
                // Reflection and parse errors are only printed; the method then falls through to
                // return null.
                e.printStackTrace();
            }
        } else if (message.obj != null) {

        }
        return null;
    }

    /**
     * Handles only a String payload, such as the content SimpleCallback posts; every other payload
     * type returns false.
     */
    public static boolean isHttpResponseSuccess(Context context, Message message) {
        if (message.obj instanceof String) {
            String content = (String) message.obj;
            return isHttpResponseSuccess(context, content);
        }
        return false;
    }

    /**
     * Success means a JSON object whose "result" is 1. optInt yields 0 when the field is missing,
     * so such replies toast their desc (if a context is given) and return false; malformed JSON
     * and empty content return false with no toast.
     */
    public static boolean isHttpResponseSuccess(Context context, String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject object = new JSONObject(content);
                if (object.optInt("result") == 1) {
                    return true;
                } else {
                    if (context != null) {
                        EvtaTiaUtils.toast(context, object.optString("desc"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Blocking call that returns the live Response; Android forbids network I/O on the main
     * thread, so call this from a worker thread.
     */
    public Response execute(Request request) throws IOException {
        return mHttpClient.newCall(request).execute();
    }

    /**
     * Public subclass with public constructors; SimpleCallback's constructors are package-private,
     * so code in other packages has to use this class to get that callback behaviour.
     */
    public static class ApiCallBack extends SimpleCallback {
        public ApiCallBack() {
            super();
        }

        public ApiCallBack(Handler handler, MessageObj obj, int arg1, int arg2) {
            super(handler, obj, arg1, arg2);
        }

        public ApiCallBack(boolean needToast) {
            super(needToast);
        }

        public ApiCallBack(Handler handler) {
            super(handler);
        }

        public ApiCallBack(Handler handler, int arg1, int arg2) {
            super(handler, arg1, arg2);
        }
    }

    /**
     * Adapts OkHttp results into Handler messages: what is the server result code (or 0 on
     * failure), arg1/arg2 are echoed from construction, and obj is the body or a failure string.
     * With no Handler, replies are dropped unless needToast is set, in which case they are shown
     * as toasts.
     */
    public static class SimpleCallback implements Callback {
        Handler handler;
        MessageObj obj;
        /**
         * arg1 and arg2 are copied into every Message this callback sends, so one Handler can tell
         * apart several requests that share it.
         */
        int arg1 = 0;
        int arg2 = 0;
        /**
         * Consulted only when handler is null; with a Handler present, results always go to it and
         * never to a toast.
         */
        boolean needToast = false;

        SimpleCallback(Handler handler) {
            this.handler = handler;
        }

        SimpleCallback(Handler handler, int arg1, int arg2) {
            this(handler, null, arg1, arg2);
        }

        SimpleCallback(Handler handler, MessageObj obj, int arg1, int arg2) {
            this.handler = handler;
            this.obj = obj;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }

        SimpleCallback() {
        }

        SimpleCallback(boolean needToast) {
            this.needToast = needToast;
            // Clearing the handler makes the toast path the only output of this callback.
            this.handler = null;
        }

        /**
         * Network-level failure with no HTTP response at all: the shared failure message goes out
         * first, and a timeout additionally shows its own short toast.
         */
        @Override
        public void onFailure(Request request, IOException e) {
            onFailure();
            if (e instanceof SocketTimeoutException) {
                ToastUtil.showDefaultToast(EvtaTiaApplication.getInstance(), "请求超时", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onResponse(Response response) {
            try {
                if (response == null || !response.isSuccessful()) {
                    onError(response == null ? 0 : response.code());
                } else {
                    String content = response.body().string();
                    onSuccess(content);
                }

            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
        }

        /**
         * Posts what 0 with a failure string carrying code 0, the same what value onError uses, so
         * receivers treat transport failures and HTTP errors alike.
         */
        protected void onFailure() {
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler, 0, arg1, arg2, MessageObj.getHttpFailureString("请求失败", 0)));
            } else if (needToast) {
                ToastUtil.showToast("网络请求失败");
            }
        }

        /**
         * result starts at 1, so an empty body, a non-JSON body or JSON without an int "result" is
         * delivered as what 1. Example: {"result":0} is delivered as what 0. A result of 44444
         * clears the login, opens the splash screen, and is still posted to the handler as what
         * 44444.
         */
        protected void onSuccess(String content) {

            int result = 1;
            if (!TextUtils.isEmpty(content)) {
                try {
                    result = new JSONObject(content).getInt("result");
                    if (result == 44444) {
                        EvtaTiaApplication.getInstance().clearLogin();
                        goSplash();
                    }
                } catch (Exception e) {

                }

            }
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler, result, arg1, arg2, content));
            } else if (needToast) {
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast(EvtaTiaApplication.getInstance().getString(R.string.success));
                } else {
                    ToastUtil.showToast(content);
                }
            }
        }

        /**
         * HTTP error path: posts what 0 with the response_error text and the status code, or
         * toasts the same string when no handler is set and needToast is on.
         */
        protected void onError(int code) {
            String content = getResString(R.string.response_error);
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler, 0, arg1, arg2, MessageObj.getHttpFailureString(content, code)));
            } else if (needToast) {
                ToastUtil.showToast(MessageObj.getHttpFailureString(content, code));
            }
        }
    }

    /**
     * With cache true, a cached reply for this type is sent as what 1 and no request is made.
     * Otherwise the form is POSTed from a background task and the reply goes to onOttoResponse
     * with the same key, so the next cached call can find it. An empty address is sent as "未知".
     */
    public void start(final String type, double latitude, double longitude, String address, boolean cache, MessageObj obj) {
        if (cache) {
            String content = ObjectCache.getInstance(null).readString(Md5.md5(getFullUrl("start?type=" + type)));
            if (!TextUtils.isEmpty(content)) {
                obj.sendMessage(1, MessageObj.obtainMessage(null, content));
                return;
            }
        }
        final MessageObj messageObj = obj;
        // Final copies let the anonymous AsyncTask capture the arguments.
        final double mlatitude = latitude;
        final double mlongitude = longitude;
        final String maddress = TextUtils.isEmpty(address) ? "未知" : address;
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Request request = mApplication.newRequestBuilder()
                        .url(getFullUrl("start"))
                        .post(new FormEncodingBuilder().add("type", type).add("latitude", String.valueOf(mlatitude)).add("longitude", String.valueOf(mlongitude)).add("address", maddress).build()).build();
                try {
                    // The key has to be built exactly as at the cache read above: it encodes the
                    // type as a query string, although the request itself POSTs type in the body
                    // to "start".
                    String key = Md5.md5(getFullUrl("start" + "?type=" + type));
                    messageObj.onOttoResponse(key, mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();
    }

    public void checkServer(String serverBase, final ApiCallBack callBack) {
        RequestBody body = new FormEncodingBuilder().add("type", "1")
                .add("latitude", "0")
                .add("longitude", "0")
                .add("address", "")
                .build();
        postFullUrl(serverBase + "/v1/start", body, callBack);
    }

    /**
     * An absolute URL passes through getFullUrl unchanged, so for full URLs (as requestAlbum
     * passes) the key is simply the MD5 of that URL.
     */
    public String getCacheKey(String url) {
        return Md5.md5(getFullUrl(url));
    }

    /**
     * The cast selects the Handler overload of get; a null Handler yields a SimpleCallback with no
     * handler and no toast, so the reply is read and then discarded.
     */
    public void checkEaseOnLine(String uid, int type) {
        List<PairMode> pairModes = new ArrayList<PairMode>();
        pairModes.add(new PairMode("uid", uid));
        pairModes.add(new PairMode("type", type + ""));
        get("v2/qa/online", pairModes, (Handler) null);
    }

    /**
     * Same start endpoint as start(), with type 0 and no location fields; not cached here, and the
     * reply goes straight to the MessageObj callback.
     */
    public void requestNotice(MessageObj obj) {
        mHttpClient.newCall(mApplication.newRequestBuilder().url(getFullUrl("start")).post(new FormEncodingBuilder().add("type", "0").build()).build()).enqueue(obj);
    }

    /**
     * Registers the device push token for uid; the reply goes to the given SimpleCallbackImp.
     */
    public void requestPushXGToken(String uid, String token, SimpleCallbackImp nimp) {
        mHttpClient.newCall(mApplication.newRequestBuilder().url(getFullUrl("push_token")).post(new FormEncodingBuilder().add("uid", uid).add("deviceToken", token).build()).build()).enqueue(nimp);
    }

    /**
     * An empty path means the default error.log written by isHttpResponseSuccess. A missing file,
     * or a path that is not a regular file, returns without sending anything, so the callback is
     * never called; other exceptions are printed and also skip the call.
     */
    public void uploadErrorLog(String path, ApiCallBack apiCallBack) {
        try {
            String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "evtatia" + File.separator + "log" + File.separator + "error.log";
            if (TextUtils.isEmpty(path)) {
                path = logDir;
            }
            File file = new File(path);
            if (!file.exists() || !file.isFile()) {
                return;
            }
            RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart("error_log", file.getName(),
                            RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), file)).build();
            Request request = mApplication.newRequestBuilder().url(getFullUrl("upload_errorlog")).post(body).build();
            mHttpClient.newCall(request).enqueue(apiCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * openId and access_token are appended to the query as given, without URL encoding, so they
     * must already be URL-safe; weixinApi swaps the host when a server was configured.
     */
    public void getWeixinUserInfo(String at, String openId, MessageObj obj) {
        StringBuffer sb = new StringBuffer(weixinApi("https://api.weixin.qq.com/sns/userinfo"));
        sb.append("?");
        sb.append("openid=" + openId + "&");
        sb.append("access_token=" + at);
        mHttpClient.newCall(
                mApplication.newRequestBuilder().url(sb.toString()).get().build()
        ).enqueue(obj);
    }

    /**
     * Exchanges an authorization code for a token with grant_type fixed to authorization_code;
     * like getWeixinUserInfo, the values are appended unencoded.
     */
    public void getWeixinAccessToken(String appId, String secretId, String code, MessageObj obj) {
        StringBuffer sb = new StringBuffer(weixinApi("https://api.weixin.qq.com/sns/oauth2/access_token"));
        sb.append("?");
        sb.append("appid=" + appId + "&");
        sb.append("secret=" + secretId + "&");
        sb.append("code=" + code + "&");
        sb.append("grant_type=authorization_code");
        mHttpClient.newCall(
                mApplication.newRequestBuilder().url(sb.toString()).get().build()
        ).enqueue(obj);
    }

    /**
     * The password goes out Base64-encoded through getBase64, the same encoding regist,
     * findPassword and changePassword use.
     */
    public void login(String tel, String zone, String pwd, MessageObj obj) {
        mHttpClient.newCall(
                mApplication.newRequestBuilder()
                        .url(getFullUrl("login"))
                        .post(new FormEncodingBuilder()
                                .add("tel", tel)
                                .add("zone", zone)
                                .add("password", getBase64(pwd))
                                .build()
                        ).build()
        ).enqueue(obj);
    }

    /**
     * Third-party login: platform name, openid and token are sent as form fields to "third".
     */
    public void loginThird(String p, String openId, String at, MessageObj obj) {
        mHttpClient.newCall(
                mApplication.newRequestBuilder()
                        .url(getFullUrl("third"))
                        .post(new FormEncodingBuilder()
                                .add("platform", p)
                                .add("openid", openId)
                                .add("access_token", at)
                                .build()
                        ).build()
        ).enqueue(obj);
    }

    /**
     * The caller builds the whole body; this only POSTs it to user/modify.
     */
    public void completeProfile(RequestBody body, Callback obj) {
        mHttpClient.newCall(
                mApplication.newRequestBuilder()
                        .url(getFullUrl("user/modify"))
                        .post(body).build()
        ).enqueue(obj);
    }

    /**
     * mediaType is a MIME string such as "image/jpeg"; the file is sent as the multipart part
     * "avatar_file" under its own file name.
     */
    public void uploadUserHeader(String mediaType, File file, Callback obj) {
        mHttpClient.newCall(
                mApplication.newRequestBuilder()
                        .url(getFullUrl("user/avatar"))
                        .post(new MultipartBuilder()
                                .type(MultipartBuilder.FORM)
                                .addFormDataPart("avatar_file", file.getName(),
                                        RequestBody.create(MediaType.parse(mediaType), file))
                                .build())
                        .build()
        ).enqueue(obj);
    }

    /**
     * Same as put(), but accepts any OkHttp Callback instead of a MessageObj.
     */
    public void putFile(String url, RequestBody body, Callback obj) {
        mHttpClient.newCall(
                mApplication.newRequestBuilder()
                        .url(getFullUrl(url))
                        .put(body)
                        .build()
        ).enqueue(obj);
    }

    /**
     * lat and longitude are sent as fields "x" and "y", platform comes from tag, verify_type from
     * AppConfig.getSourceId(), and the password is Base64-encoded.
     */
    public void regist(String tel, String zone, String code, String lat, String longitude, String tag, String email, String pwd, MessageObj obj) {
        mHttpClient.newCall(
                mApplication.newRequestBuilder()
                        .url(getFullUrl("register"))
                        .post(new FormEncodingBuilder()
                                .add("tel", tel)
                                .add("zone", zone)
                                .add("code", code)
                                .add("x", lat)
                                .add("y", longitude)
                                .add("platform", tag)
                                .add("email", email)
                                .add("verify_type", AppConfig.getSourceId())
                                .add("password", getBase64(pwd))
                                .build()
                        ).build()
        ).enqueue(obj);
    }

    /**
     * Password reset: same verification fields as regist, with the new password Base64-encoded.
     */
    public void findPassword(String tel, String zone, String code, String pwd, SimpleCallbackImp nimp) {
        mHttpClient.newCall(
                mApplication.newRequestBuilder()
                        .url(getFullUrl("forget/pwd"))
                        .post(new FormEncodingBuilder()
                                .add("tel", tel)
                                .add("zone", zone)
                                .add("code", code)
                                .add("verify_type", AppConfig.getSourceId())
                                .add("password", getBase64(pwd))
                                .build()
                        ).build()
        ).enqueue(nimp);
    }

    /**
     * A leading slash plus a version is handled by getFullUrl: with urlPrefix "B/v1/", the path
     * "/v2/verify/teacher" loses its slash, is seen as versioned, and becomes
     * "B/v2/verify/teacher".
     */
    public void requestGetApplyTeacherState(MessageObj obj) {
        mHttpClient.newCall(
                mApplication.newRequestBuilder()
                        .url(getFullUrl("/v2/verify/teacher"))
                        .get()
                        .build()
        ).enqueue(obj);
    }

    /**
     * POSTs to the same path that requestGetApplyTeacherState reads with GET.
     */
    public void requestApplyTeacher(String id, String verify, MessageObj obj) {
        mHttpClient.newCall(
                mApplication.newRequestBuilder()
                        .url(getFullUrl("/v2/verify/teacher"))
                        .post(new FormEncodingBuilder().add("bank_id", id).add("verify_data", verify).build())
                        .build()
        ).enqueue(obj);
    }

    /**
     * A null array returns without a request. Each name is MD5-hashed and the hashes are sent as
     * one JSON array in "filenames", e.g. two names become ["<md5a>","<md5b>"]; file_type is
     * always 6. The "/v1/" path keeps the v1 base.
     */
    public void requestQiniuTokenPics(String[] names, int type, MessageObj obj) {
        if (names == null) {
            return;
        }
        List<PairMode> params = new ArrayList<PairMode>();
        String md5Keys[] = new String[names.length];
        for (int j = 0; j < md5Keys.length; j++) {
            md5Keys[j] = Md5.md5(names[j]);
        }

        params.add(new PairMode("filenames", new Gson().toJson(md5Keys)));

        params.add(new PairMode("mediatype", type));
        params.add(new PairMode("file_type", 6));
        mHttpClient.newCall(
                mApplication.newRequestBuilder().url(attachHttpGetParams(getFullUrl("/v1/token/qiniu"), params))
                        .get()
                        .build()
        ).enqueue(obj);
    }

    /**
     * GET counterpart of requestApplyJudges on the same path.
     */
    public void requestGetApplyJudgesState(MessageObj obj) {
        mHttpClient.newCall(
                mApplication.newRequestBuilder()
                        .url(getFullUrl("/v2/verify/judges"))
                        .get()
                        .build()
        ).enqueue(obj);
    }

    public void requestApplyJudges(String verify, MessageObj obj) {
        mHttpClient.newCall(
                mApplication.newRequestBuilder()
                        .url(getFullUrl("/v2/verify/judges"))
                        .post(
                                new FormEncodingBuilder()
                                        .add("verify_data", verify)
                                        .build()
                        ).build()
        ).enqueue(obj);
    }

    /**
     * GET of the user's purse data.
     */
    public void requestUserPurse(MessageObj obj) {
        mHttpClient.newCall(
                mApplication.newRequestBuilder().url(getFullUrl("/v2/user/info/purse"))
                        .get()
                        .build()
        ).enqueue(obj);
    }

    /**
     * Binds a withdrawal account; isAlipay picks the type string "alipay" or "bank".
     */
    public void requestWithdrawBind(String no, String owner, boolean isAlipay, MessageObj obj) {
        mHttpClient.newCall(
                mApplication.newRequestBuilder()
                        .url(getFullUrl("/v2/withdraw/bank_binding"))
                        .post(
                                new FormEncodingBuilder()
                                        .add("account", no)
                                        .add("owner", owner)
                                        .add("type", isAlipay ? "alipay" : "bank")
                                        .build()
                        ).build()
        ).enqueue(obj);
    }

    /**
     * GET on the same path requestWithdraw POSTs to.
     */
    public void requestGetWithdraw(MessageObj obj) {
        mHttpClient.newCall(
                mApplication.newRequestBuilder()
                        .url(getFullUrl("/v2/withdraw/withdraw"))
                        .get()
                        .build()
        ).enqueue(obj);
    }

    /**
     * amount goes out as a decimal string of the int; zone is always "86", and verify_type comes
     * from AppConfig like registration.
     */
    public void requestWithdraw(boolean alipay, String bankId, int amount, String tel, String code, MessageObj obj) {
        mHttpClient.newCall(
                mApplication.newRequestBuilder()
                        .url(getFullUrl("/v2/withdraw/withdraw"))
                        .post(
                                new FormEncodingBuilder()
                                        .add("type", alipay ? "alipay" : "bank")
                                        .add("bank_id", bankId)
                                        .add("amount", String.valueOf(amount))
                                        .add("verify_type", AppConfig.getSourceId())
                                        .add("zone", "86")
                                        .add("tel", tel)
                                        .add("code", code)
                                        .build()

                        ).build()
        ).enqueue(obj);
    }

    /**
     * Cache-then-network: a cached reply is sent as what 101, an empty cache as what -1622, and
     * then the request is always made regardless. The request goes to the v3 base, while both keys
     * are built from the v1 URL, so the key read and the key passed with the reply match each
     * other.
     */
    public void requestProfile(boolean readCache, long uid, MessageObj messageObj) {

        String key = Md5.md5(getFullUrl("account/profile"));
        if (readCache) {

            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(101, MessageObj.obtainMessage(null, content));
            } else if (readCache) {
                messageObj.sendEmptyMessage(-1622);
            }
        }

        // Runs even after a cache hit, so a receiver may see the cached message and then the fresh
        // one.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Request request = mApplication.newRequestBuilder().url(getTestUrl("account/profile")).get().build();
                try {
                    String key = Md5.md5(getFullUrl("account/profile"));
                    messageObj.onOttoResponse(key, mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();
    }

    /**
     * GET from the v3 base; newGetRequest tags the request with that URL, so cancelRequest can
     * stop it.
     */
    public void getTokens(List<PairMode> modes, SimpleCallback obj) {
        Request request = newGetRequest(getTestUrl("uploads/token"), modes);
        mHttpClient.newCall(request).enqueue(obj);
    }

    /**
     * The cache key includes the instrument type, so each type is cached separately; it otherwise
     * follows requestProfile's flow: what 101 or -1622 first, then always the v3 request.
     */
    public void requestPracticeHome(boolean readCache, final String instrumentType, MessageObj messageObj) {

        String key = Md5.md5(getFullUrl("students/practice_home_ui?instrument_type=" + instrumentType));
        if (readCache) {

            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(101, MessageObj.obtainMessage(null, content));
            } else if (readCache) {
                messageObj.sendEmptyMessage(-1622);
            }
        }

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Request request = mApplication.newRequestBuilder()
                        .url(getTestUrl("students/practice_home_ui?instrument_type=" + instrumentType))
                        .get().build();
                try {
                    String key = Md5.md5(getFullUrl("students/practice_home_ui?instrument_type=" + instrumentType));
                    messageObj.onOttoResponse(key, mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();
    }

    /**
     * No cache read; the key handed with the reply is built from "teachers?uid=" while the request
     * goes to "teachers/" + uid on the v3 base.
     */
    public void getTeacherInfo(final long uid, MessageObj messageObj) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<PairMode> modes = new ArrayList<PairMode>();
                Request request = mApplication
                        .newRequestBuilder()
                        .url(getTestUrl("teachers/" + uid))
                        .get().build();
                try {
                    String key = Md5.md5(getFullUrl("teachers?uid=" + uid));
                    messageObj.onOttoResponse(
                            key,
                            mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();

    }

    /**
     * The pair is sent twice, as a query parameter and as the PUT form body; debug builds add a
     * "god" parameter to the query only.
     */
    public void updateLesson(final String id, final String key, final String value, MessageObj messageObj) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<PairMode> modes = new ArrayList<PairMode>();
                modes.add(new PairMode(key, value));
                if (DisplayUtils.isDebugMode()) {
                    modes.add(new PairMode("god", "admin"));
                }
                RequestBody body = new FormEncodingBuilder()
                        .add(key, value)
                        .build();
                String href = attachHttpGetParams(getTestUrl("lessons/" + id), modes);
                Request request = mApplication
                        .newRequestBuilder()
                        .url(href)
                        .put(body)
                        .build();
                try {
                    // This local key shadows the method's key parameter from here on; the query
                    // pair and form body above were built earlier, so they used the parameter.
                    // This key is built from the v3 URL, unlike most keys in this class.
                    String key = Md5.md5(getTestUrl("lessons/" + id));
                    messageObj.onOttoResponse(
                            key,
                            mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();
    }

    /**
     * Same flow as updateLesson, but for materials/<id>.
     */
    public void updateMaterial(final String id, final String key, final String value, MessageObj messageObj) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<PairMode> modes = new ArrayList<PairMode>();
                modes.add(new PairMode(key, value));
                if (DisplayUtils.isDebugMode()) {
                    modes.add(new PairMode("god", "admin"));
                }
                RequestBody body = new FormEncodingBuilder()
                        .add(key, value)
                        .build();
                String href = attachHttpGetParams(getTestUrl("materials/" + id), modes);
                Request request = mApplication
                        .newRequestBuilder()
                        .url(href)
                        .put(body)
                        .build();
                try {
                    String key = Md5.md5(getTestUrl("materials/" + id));
                    messageObj.onOttoResponse(
                            key,
                            mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();
    }

    /**
     * The cache key has only uid, not size or last_id, so every page of a teacher's courses is
     * read from and handed back under one key. Debug builds add god=student to the query.
     */
    public void getTeachersCourse(boolean readCache, final boolean is_tutorial, final long uid, final int size, final String last_id, MessageObj messageObj) {

        String key = Md5.md5(getFullUrl("teachers/" + uid + "/courses"));
        if (readCache) {

            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(101, MessageObj.obtainMessage(null, content));
            } else if (readCache) {
                messageObj.sendEmptyMessage(-1622);
            }
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<PairMode> modes = new ArrayList<PairMode>();
                modes.add(new PairMode("uid", String.valueOf(uid)));
                modes.add(new PairMode("size", String.valueOf(size)));
                modes.add(new PairMode("last_id", last_id));
                if (DisplayUtils.isDebugMode()) {
                    modes.add(new PairMode("god", "student"));
                }
                String href = attachHttpGetParams(getTestUrl("teachers/" + uid + "/courses"), modes);
                Request request = mApplication
                        .newRequestBuilder()
                        .url(href)
                        .get().build();
                try {
                    String key = Md5.md5(getFullUrl("teachers/" + uid + "/courses"));
                    messageObj.onOttoResponse(
                            key,
                            mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();

    }

    /**
     * HEAD request, so only headers come back, through onHeadResponse; the key is the MD5 of href
     * itself, not of getFullUrl(href). An empty href returns without any callback.
     */
    public void getHttpContentLength(final String href, MessageObj messageObj) {
        if (TextUtils.isEmpty(href)) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Request request = mApplication.newRequestBuilder().url(href).head().build();
                try {
                    messageObj.onHeadResponse(Md5.md5(href), mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();
    }

    /**
     * DELETE on the v3 base; debug builds add a "god" query parameter; the reply key uses the v1
     * URL form.
     */
    public void deleteMaterial(final String id, MessageObj messageObj) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<PairMode> modes = new ArrayList<PairMode>();
                if (DisplayUtils.isDebugMode()) {
                    modes.add(new PairMode("god", "YOUR_GOD_MODE_KEY"));
                }
                String href = attachHttpGetParams(getTestUrl("materials/" + id), modes);
                Request request = mApplication
                        .newRequestBuilder()
                        .url(href)
                        .delete().build();
                try {
                    String key = Md5.md5(getFullUrl("materials/" + id));
                    messageObj.onOttoResponse(
                            key,
                            mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();

    }

    /**
     * Same as deleteMaterial but for lessons/<id>.
     */
    public void deleteLesson(final String id, MessageObj messageObj) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<PairMode> modes = new ArrayList<PairMode>();
                if (DisplayUtils.isDebugMode()) {
                    modes.add(new PairMode("god", "YOUR_GOD_MODE_KEY"));
                }
                String href = attachHttpGetParams(getTestUrl("lessons/" + id), modes);
                Request request = mApplication
                        .newRequestBuilder()
                        .url(href)
                        .delete().build();
                try {
                    String key = Md5.md5(getFullUrl("lessons/" + id));
                    messageObj.onOttoResponse(
                            key,
                            mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();

    }

    /**
     * Despite changing lesson state, this sends a GET to lessons/<id>/submit_review on the v3
     * base.
     */
    public void postApply(final String id, MessageObj messageObj) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<PairMode> modes = new ArrayList<PairMode>();
                if (DisplayUtils.isDebugMode()) {
                    modes.add(new PairMode("god", "YOUR_GOD_MODE_KEY"));
                }
                String href = attachHttpGetParams(getTestUrl("lessons/" + id + "/submit_review"), modes);
                Request request = mApplication
                        .newRequestBuilder()
                        .url(href)
                        .get().build();
                try {
                    String key = Md5.md5(getFullUrl("lessons/" + id + "/submit_review"));
                    messageObj.onOttoResponse(
                            key,
                            mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();

    }

    /**
     * Same cache-then-network flow as requestProfile for teachers/my_demos; elem is not used in
     * the URL or the key.
     */
    public void getMyDemo(boolean readCache, final String elem, MessageObj messageObj) {

        String key = Md5.md5(getFullUrl("teachers/my_demos"));
        if (readCache) {

            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(101, MessageObj.obtainMessage(null, content));
            } else if (readCache) {
                messageObj.sendEmptyMessage(-1622);
            }
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<PairMode> modes = new ArrayList<PairMode>();
                if (DisplayUtils.isDebugMode()) {
                    modes.add(new PairMode("god", "YOUR_GOD_MODE_KEY"));
                }
                String href = attachHttpGetParams(getTestUrl("teachers/my_demos"), modes);
                Request request = mApplication
                        .newRequestBuilder()
                        .url(href)
                        .get().build();
                try {
                    String key = Md5.md5(getFullUrl("teachers/my_demos"));
                    messageObj.onOttoResponse(
                            key,
                            mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();

    }

    public void getMyTutorial(boolean readCache, final String elem, MessageObj messageObj) {

        // elem is appended directly to the path in this cache lookup key only; the request below
        // carries no elem, and the key handed back with its reply is built without it.
        String key = Md5.md5(getFullUrl("teachers/my_tutorial_course" + elem));
        if (readCache) {

            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(101, MessageObj.obtainMessage(null, content));
            } else if (readCache) {
                messageObj.sendEmptyMessage(-1622);
            }
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<PairMode> modes = new ArrayList<PairMode>();
                if (DisplayUtils.isDebugMode()) {
                    modes.add(new PairMode("god", "admin"));
                }
                String href = attachHttpGetParams(getTestUrl("teachers/my_tutorial_course"), modes);
                Request request = mApplication
                        .newRequestBuilder()
                        .url(href)
                        .get().build();
                try {
                    String key = Md5.md5(getFullUrl("teachers/my_tutorial_course"));
                    messageObj.onOttoResponse(
                            key,
                            mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();

    }

    /**
     * No cache read; a GET of materials/<id> on the v3 base whose reply key uses the v1 form.
     */
    public void getMaterial(final String id, MessageObj messageObj) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<PairMode> modes = new ArrayList<PairMode>();
                if (DisplayUtils.isDebugMode()) {
                    modes.add(new PairMode("god", "admin"));
                }
                String href = attachHttpGetParams(getTestUrl("materials/" + id), modes);
                Request request = mApplication
                        .newRequestBuilder()
                        .url(href)
                        .get().build();
                try {
                    String key = Md5.md5(getFullUrl("materials/" + id));
                    messageObj.onOttoResponse(
                            key,
                            mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();
    }

    /**
     * use_draft is sent only in debug builds, alongside god=admin; release builds send the bare
     * URL, so useDraft has no effect there.
     */
    public void getLessonDetail(boolean readCache, final String id, final boolean useDraft, MessageObj messageObj) {

        String key = Md5.md5(getFullUrl("lessons/" + id));
        if (readCache) {

            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(101, MessageObj.obtainMessage(null, content));
            } else if (readCache) {
                messageObj.sendEmptyMessage(-1622);
            }
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<PairMode> modes = new ArrayList<PairMode>();
                if (DisplayUtils.isDebugMode()) {
                    modes.add(new PairMode("use_draft", useDraft ? "true" : "false"));
                    modes.add(new PairMode("god", "admin"));
                }
                String href = attachHttpGetParams(getTestUrl("lessons/" + id), modes);
                Request request = mApplication
                        .newRequestBuilder()
                        .url(href)
                        .get().build();
                try {
                    String key = Md5.md5(getFullUrl("lessons/" + id));
                    messageObj.onOttoResponse(
                            key,
                            mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();
    }

    /**
     * Cache-then-network for courses/<id>: what 101 or -1622, then the v3 GET.
     */
    public void getCourseDetail(boolean readCache, final String id, MessageObj messageObj) {

        String key = Md5.md5(getFullUrl("courses/" + id));
        if (readCache) {

            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(101, MessageObj.obtainMessage(null, content));
            } else if (readCache) {
                messageObj.sendEmptyMessage(-1622);
            }
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<PairMode> modes = new ArrayList<PairMode>();
                if (DisplayUtils.isDebugMode()) {
                    modes.add(new PairMode("god", "admin"));
                }
                String href = attachHttpGetParams(getTestUrl("courses/" + id), modes);
                Request request = mApplication
                        .newRequestBuilder()
                        .url(href)
                        .get().build();
                try {
                    String key = Md5.md5(getFullUrl("courses/" + id));
                    messageObj.onOttoResponse(
                            key,
                            mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();
    }

    /**
     * The key leaves out size and last_id, so every page shares one cached entry.
     */
    public void getMyRecordCourses(boolean readCache, final int count, final String last_id, MessageObj messageObj) {

        String key = Md5.md5(getFullUrl("teachers/my_courses_ui"));
        if (readCache) {

            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(101, MessageObj.obtainMessage(null, content));
            } else if (readCache) {
                messageObj.sendEmptyMessage(-1622);
            }
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<PairMode> modes = new ArrayList<PairMode>();
                modes.add(new PairMode("size", String.valueOf(count)));
                modes.add(new PairMode("last_id", last_id));
                if (DisplayUtils.isDebugMode()) {
                    modes.add(new PairMode("god", "admin"));
                }
                String href = attachHttpGetParams(getTestUrl("teachers/my_courses_ui"), modes);
                Request request = mApplication
                        .newRequestBuilder()
                        .url(href)
                        .get().build();
                try {
                    String key = Md5.md5(getFullUrl("teachers/my_courses_ui"));
                    messageObj.onOttoResponse(
                            key,
                            mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();
    }

    /**
     * The key carries uid but not paging, so each user's course list has one cached entry; debug
     * builds add god=student.
     */
    public void getMyCourses(boolean readCache, final boolean is_tutorial, final long uid, final int size, final String last_id, MessageObj messageObj) {

        String key = Md5.md5(getFullUrl("students/my_studied_courses?uid=" + uid));
        if (readCache) {

            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(101, MessageObj.obtainMessage(null, content));
            } else if (readCache) {
                messageObj.sendEmptyMessage(-1622);
            }
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<PairMode> modes = new ArrayList<PairMode>();
                modes.add(new PairMode("uid", String.valueOf(uid)));
                modes.add(new PairMode("size", String.valueOf(size)));
                modes.add(new PairMode("last_id", last_id));
                if (DisplayUtils.isDebugMode()) {
                    modes.add(new PairMode("god", "student"));
                }
                String href = attachHttpGetParams(getTestUrl("students/my_studied_courses"), modes);
                Request request = mApplication
                        .newRequestBuilder()
                        .url(href)
                        .get().build();
                try {
                    String key = Md5.md5(getFullUrl("students/my_studied_courses?uid=" + uid));
                    messageObj.onOttoResponse(
                            key,
                            mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();
    }

    /**
     * One key, "courses", covers every is_tutorial value and page, so the last reply handed back
     * under it is what a later cached read returns.
     */
    public void getAllCourses(boolean readCache, boolean isTuroial, int counts, String lastId, MessageObj messageObj) {

        String key = Md5.md5(getFullUrl("courses"));
        if (readCache) {

            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(101, MessageObj.obtainMessage(null, content));
            } else if (readCache) {
                messageObj.sendEmptyMessage(-1622);
            }
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<PairMode> modes = new ArrayList<PairMode>();
                modes.add(new PairMode("is_tutorial", String.valueOf(isTuroial)));
                modes.add(new PairMode("size", String.valueOf(counts)));
                modes.add(new PairMode("last_id", lastId));
                String href = attachHttpGetParams(getTestUrl("courses"), modes);
                Request request = mApplication.newRequestBuilder().url(href).get().build();
                try {
                    String key = Md5.md5(getFullUrl("courses"));
                    messageObj.onOttoResponse(key, mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }


        }.execute();

    }

    /**
     * The key includes index but not the ukulele flag, so both flag values share one entry per
     * index; the request POSTs index and is_ukelele as form fields.
     */
    public void newOldScoreList(boolean readCache, boolean isUkyele, int index, MessageObj messageObj) {

        String key = Md5.md5(getFullUrl("recommend/score?index=" + index));
        if (readCache) {

            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(101, MessageObj.obtainMessage(null, content));
            } else if (readCache) {
                messageObj.sendEmptyMessage(-1622);
            }
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<PairMode> modes = new ArrayList<PairMode>();
                modes.add(new PairMode("index", String.valueOf(index)));
                modes.add(new PairMode("is_ukelele", isUkyele ? "1" : "0"));
                String href = attachHttpGetParams(getFullUrl("recommend/score"), modes);
                // The request sends both values in the POST body to the bare URL; no query string
                // is attached.
                Request request = mApplication.newRequestBuilder().url(getFullUrl("recommend/score")).post(new FormEncodingBuilder()
                        .add("index", String.valueOf(index))
                        .add("is_ukelele", isUkyele ? "1" : "0")
                        .build()).build();
                try {
                    String key = Md5.md5(getFullUrl("recommend/score?index=" + index));
                    messageObj.onOttoResponse(key, mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }


        }.execute();

    }

    /**
     * An empty receiver falls back to the logged-in user's uid; promo is sent only when non-empty.
     * The reply is handed back with the absolute payment URL itself as key, not an MD5.
     */
    public void requestCharge(final String channel, final String receiver, final String promo, final String subject, MessageObj messageObj) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                FormEncodingBuilder builder = new FormEncodingBuilder();
                builder.add("channel", channel);
                if (!TextUtils.isEmpty(receiver)) {
                    builder.add("receiver", receiver);
                } else {
                    builder.add("receiver", "" + EvtaTiaApplication.getInstance().getUid());
                }
                if (!TextUtils.isEmpty(promo)) {
                    builder.add("promo", promo);
                }
                builder.add("goods", subject);
                Request request = mApplication.newRequestBuilder()
                        .url("http://payments.example/api/payment")
                        .post(builder.build()).build();
                try {
                    messageObj.onOttoResponse("http://payments.example/api/payment", mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }

        }.execute();

    }

    /**
     * Cache key per profile uid; the uid is sent as the POST field "fuid".
     */
    public void requestUserHome(boolean readCache, final long uid, MessageObj messageObj) {

        String key = Md5.md5(getFullUrl("user/home?fuid=" + uid));
        if (readCache) {

            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(101, MessageObj.obtainMessage(null, content));
            } else if (readCache) {
                messageObj.sendEmptyMessage(-1622);
            }
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Request request = mApplication.newRequestBuilder().url(getFullUrl("user/home"))
                        .post(new FormEncodingBuilder()
                                .add("fuid", String.valueOf(uid))
                                .build()).build();
                try {
                    String key = Md5.md5(getFullUrl("user/home?fuid=" + uid));
                    messageObj.onOttoResponse(key, mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }


        }.execute();

    }

    /**
     * First asks OkHttp's HTTP cache only (FORCE_CACHE answers 504 when nothing is cached, which
     * fails isSuccessful), then the network. The first successful non-empty list wins and reaches
     * callback on the main thread; a null or empty list, or an IOException, means callback is
     * never called.
     */
    public void requestDistrict(final String language, final boolean cache, final me.evtatia.app.widget.Callback<Void, List<District>> callback) {
        new AsyncTask<Void, Void, List<District>>() {

            @Override
            protected List<District> doInBackground(Void... params) {
                try {
                    if (cache) {
                        Response response = mHttpClient.newCall(mApplication
                                .newRequestBuilder()
                                .url(getFullUrl("district?language="
                                        + language))
                                .cacheControl(CacheControl.FORCE_CACHE)
                                .get()
                                .build())
                                .execute();
                        if (response != null && response.isSuccessful()) {
                            Base<List<District>> base = District.parse(response.body().string());
                            // A cached entry must parse with result 1 and a non-empty list to be
                            // used; otherwise the network request below runs as well.
                            if (base != null && base.getResult() == 1 && base.getData() != null && !base.getData().isEmpty()) {
                                return base.getData();
                            }
                        }
                    }
                    Response response = mHttpClient.newCall(mApplication
                            .newRequestBuilder()
                            .url(getFullUrl("district?language="
                                    + language))
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .get()
                            .build())
                            .execute();
                    if (response != null && response.isSuccessful()) {
                        Base<List<District>> base = District.parse(response.body().string());
                        if (base != null && base.getResult() == 1 && base.getData() != null && !base.getData().isEmpty()) {
                            return base.getData();
                        }
                    }
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<District> districts) {
                super.onPostExecute(districts);
                if (callback != null && districts != null && !districts.isEmpty()) {
                    callback.onCallback(null, districts);
                }
            }
        }.execute();
    }

    /**
     * A cache hit sends what 1 and returns, so no request is made; with readCache and no cached
     * data, what -1622 goes out before the fetch.
     */
    public void requestInvateCode(final int index, boolean readCache, MessageObj messageObj) {

        String key = getCacheKey("invite");
        if (readCache) {
            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(1, MessageObj.obtainMessage(null, content));
                return;
            }
        }
        if (readCache) {
            messageObj.sendEmptyMessage(-1622);
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Request request = mApplication.newRequestBuilder().url(getFullUrl("invite"))
                        .post(new FormEncodingBuilder().add("index", String.valueOf(index))
                                .build()).build();
                try {
                    // Only the first page (index 1) is handed back with a key, so later pages
                    // never replace the cached first page.
                    messageObj.onOttoResponse(index == 1 ? getCacheKey("invite") : null, mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }
        }.execute();

    }

    /**
     * pageNo is sent in the field named "type".
     */
    public void requestIncomingMessages(int pageNo, MessageObj messageObj) {
        mHttpClient.newCall(
                mApplication.newRequestBuilder().url(getFullUrl("notify"))
                        .post(new FormEncodingBuilder().add("type", String.valueOf(pageNo)).build()).build())
                .enqueue(messageObj);
    }

    /**
     * POSTs one chat message to "session" with the friend id, message type and text.
     */
    public void requestSendMessage(String friendId, int type, String content, SimpleCallbackImp  nimp) {
        mHttpClient.newCall(
                mApplication.newRequestBuilder().url(getFullUrl("session"))
                        .post(new FormEncodingBuilder().add("id", friendId).add("type", String.valueOf(type)).add("message", content).build()).build())
                .enqueue(nimp);
    }

    /**
     * Cache keyed by the picture type as a query string; a hit returns early, a miss with
     * readCache sends -1622, then a POST with "type" follows.
     */
    public void requestPicHots(final String id, boolean readCache, MessageObj messageObj) {

        String key = getCacheKey("recommend/picture?type=" + id);
        if (readCache) {
            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(1, MessageObj.obtainMessage(null, content));
                return;
            }
        }
        if (readCache) {
            messageObj.sendEmptyMessage(-1622);
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Request request = mApplication.newRequestBuilder().url(getFullUrl("recommend/picture"))
                        .post(new FormEncodingBuilder()
                                .add("type", id)
                                .build()).build();
                try {
                    messageObj.onOttoResponse(getCacheKey("recommend/picture?type=" + id), mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * url is already absolute, so getCacheKey leaves it unchanged and hashes it; a hit returns
     * early, like requestPicHots.
     */
    public void requestAlbum(String albumId, boolean readCache, MessageObj messageObj) {

        final String url = getFullUrl("v2/album/" + albumId);
        String key = getCacheKey(url);
        if (readCache) {
            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(1, MessageObj.obtainMessage(null, content));
                return;
            }
        }
        if (readCache) {
            messageObj.sendEmptyMessage(-1622);
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Request request = mApplication.newRequestBuilder().url(url)
                        .post(new FormEncodingBuilder()
                                .add("tutorial", String.valueOf(0))
                                .build()).build();
                try {
                    messageObj.onOttoResponse(getCacheKey(url), mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Sends a GET whose "type" query parameter carries albumId; the reply is keyed by the full URL
     * including that parameter.
     */
    public void requestAddAlbum(String id, int albumId, MessageObj messageObj) {
        PairMode param = new PairMode("type", albumId);
        List<PairMode> pairModes = new ArrayList<PairMode>();
        pairModes.add(param);
        final String url = attachHttpGetParams(getFullUrl("v2/album/" + id), pairModes);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Request request = mApplication.newRequestBuilder().url(url)
                        .get().build();
                try {
                    messageObj.onOttoResponse(getCacheKey(url), mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Same URL as requestAddAlbum but sent as DELETE.
     */
    public void requestDeleteAlbum(String id, int albumId, MessageObj messageObj) {
        PairMode param = new PairMode("type", albumId);
        List<PairMode> pairModes = new ArrayList<PairMode>();
        pairModes.add(param);

        final String url = attachHttpGetParams(getFullUrl("v2/album/" + id), pairModes);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Request request = mApplication.newRequestBuilder().url(url)
                        .delete().build();
                try {
                    messageObj.onOttoResponse(getCacheKey(url), mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * count is added only when positive. The key is built from the full URL with its query, so
     * each page (last_id) and type is cached separately.
     */
    public void requestAlbumList(boolean readCache, String id, int type, String lastId, int count, MessageObj messageObj) {
        List<PairMode> pairModes = new ArrayList<PairMode>();
        pairModes.add(new PairMode("last_id", lastId));
        pairModes.add(new PairMode("type", String.valueOf(type)));
        if (count > 0)
            pairModes.add(new PairMode("count", String.valueOf(count)));

        final String url = attachHttpGetParams(getFullUrl("/v2/album/" + id), pairModes);


        String key = getCacheKey(url);
        if (readCache) {
            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(1, MessageObj.obtainMessage(null, content));
                return;
            }
        }
        if (readCache) {
            messageObj.sendEmptyMessage(-1622);
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Request request = mApplication.newRequestBuilder().url(url)
                        .get().build();
                try {
                    messageObj.onOttoResponse(getCacheKey(url), mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * An empty id returns at once. Unlike requestAlbum, a cache hit does not return early: the
     * cached reply (what 1) or -1622 is sent, and the network GET always follows.
     */
    public void requestSongDetails(final String id, boolean readCache, MessageObj messageObj) {
        if (TextUtils.isEmpty(id))
            return;
        String key = getCacheKey("/v2/song/" + id);
        if (readCache) {
            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(1, MessageObj.obtainMessage(null, content));
            } else {
                messageObj.sendEmptyMessage(-1622);
            }
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Request request = mApplication.newRequestBuilder().url(getFullUrl("/v2/song/" + id))
                        .get().build();
                try {
                    messageObj.onOttoResponse(getCacheKey("/v2/song/" + id), mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * The URL is built before the fuid check, but an empty fuid still returns before any message
     * or request. Cache hits are followed by a network fetch.
     */
    public void requestWorksOfMine(boolean readCache, String fuid, String lastId, int count, MessageObj messageObj) {
        List<PairMode> pairModes = new ArrayList<PairMode>();
        pairModes.add(new PairMode("fuid", fuid));
        pairModes.add(new PairMode("last_id", lastId));
        if (count > 0)
            pairModes.add(new PairMode("count", String.valueOf(count)));
        final String url = attachHttpGetParams(getFullUrl("v2/works/list"), pairModes);
        if (TextUtils.isEmpty(fuid))
            return;
        String key = getCacheKey(url);
        if (readCache) {
            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(1, MessageObj.obtainMessage(null, content));
            } else {
                messageObj.sendEmptyMessage(-1622);
            }
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Request request = mApplication.newRequestBuilder().url(url)
                        .get().build();
                try {
                    messageObj.onOttoResponse(getCacheKey(url), mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * The id goes both into the path and into the POST field "scoreId"; cache hit or -1622 is sent
     * first, then the network reply.
     */
    public void requestScoreDetails(final String id, boolean readCache, MessageObj messageObj) {
        if (TextUtils.isEmpty(id))
            return;
        String key = getCacheKey("score/" + id);
        if (readCache) {
            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(1, MessageObj.obtainMessage(null, content));
            } else {
                messageObj.sendEmptyMessage(-1622);
            }
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Request request = mApplication.newRequestBuilder().url(getFullUrl("score/" + id))
                        .post(new FormEncodingBuilder().add("scoreId", id).build()).build();
                try {
                    messageObj.onOttoResponse(getCacheKey("score/" + id), mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * DELETE on the song path with the type as query; the reply goes straight to the MessageObj.
     */
    public void requestDeleteScore(final String id, final int type, MessageObj messageObj) {

        List<PairMode> pairModes = new ArrayList<PairMode>();

        pairModes.add(new PairMode("type", String.valueOf(type)));
        Request request = mApplication.newRequestBuilder().url(attachHttpGetParams(getFullUrl("/v2/song/" + id), pairModes))
                .delete().build();
        mHttpClient.newCall(request).enqueue(messageObj);
    }

    /**
     * POST that adds the song; the id appears in both the path and the form.
     */
    public void requestAddScore(final String id, MessageObj messageObj) {
        Request request = mApplication.newRequestBuilder().url(getFullUrl("/v2/song/" + id))
                .post(new FormEncodingBuilder().add("id", id).build()).build();
        mHttpClient.newCall(request).enqueue(messageObj);
    }

    /**
     * rank and list gain a trailing slash only when non-empty. Example: rank "week", list "", top
     * "10" gives path "v2/week/rank/10". Missing paging values, and counts 0, are sent as empty
     * strings.
     */
    public void requestRank(String rank, String list, String top, String last_id, int counts, String last_rank, String last_score, MessageObj messageObj) {

        rank = TextUtils.isEmpty(rank) ? "" : (rank + "/");
        list = TextUtils.isEmpty(list) ? "" : (list + "/");
        List<PairMode> pairModes = new ArrayList<PairMode>();
        pairModes.add(new PairMode("last_id", TextUtils.isEmpty(last_id) ? "" : last_id));
        pairModes.add(new PairMode("count", counts == 0 ? "" : String.valueOf(counts)));
        pairModes.add(new PairMode("last_rank", last_rank == null ? "" : last_rank));
        pairModes.add(new PairMode("last_score", last_score == null ? "" : last_score));
        Request request = mApplication.newRequestBuilder().url(attachHttpGetParams(getFullUrl("v2/" + rank + "rank/" + list + top), pairModes))
                .get().build();
        mHttpClient.newCall(request).enqueue(messageObj);
    }

    /**
     * An empty type returns at once. "label" sends the category, diff and letter filters; "lately"
     * sends fuid; any other type sends songType. Example: type "hot" gives path
     * "/v2/song/hot/list" with last_id, counts and type.
     */
    public void requestSongList(boolean readCache, String type, Classis category, Classis level, String group, String uid, int songType, String last_id, int large_Size, MessageObj messageObj) {
        if (TextUtils.isEmpty(type))
            return;
        List<PairMode> pairModes = new ArrayList<PairMode>();
        pairModes.add(new PairMode("last_id", last_id));
        pairModes.add(new PairMode("counts", large_Size == 0 ? "" : String.valueOf(large_Size)));
        if ("label".equals(type)) {
            pairModes.add(new PairMode("label", category == null ? "" : category.getLabelId()));
            pairModes.add(new PairMode("diff", level == null ? "" : level.getLabelId()));
            pairModes.add(new PairMode("letter", TextUtils.isEmpty(group) ? "" : group));
        } else if ("lately".equals(type)) {
            pairModes.add(new PairMode("fuid", uid));
        } else {
            pairModes.add(new PairMode("type", String.valueOf(songType)));
        }

        final String url = attachHttpGetParams(getFullUrl("/v2/song/" + type + "/list"), pairModes);
        String key = getCacheKey(url);
        // The cached value is read even when readCache is false, but it is only used inside the
        // check below.
        String content = ObjectCache.getInstance(null).readString(key);
        if (readCache) {
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(1, MessageObj.obtainMessage(null, content));
            } else {
                messageObj.sendEmptyMessage(-1622);
            }
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Request request = mApplication.newRequestBuilder().url(url)
                        .get().build();
                try {
                    messageObj.onOttoResponse(getCacheKey(url), mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }
        }.execute();

    }

    /**
     * Like and unlike share one URL and differ only by method: GET to like, DELETE to unlike.
     */
    public void requestPariseOpus(boolean praise, String id, Callback cb) {
        if (praise) {
            mHttpClient.newCall(
                    mApplication.newRequestBuilder().url(getFullUrl("works/like/" + id))
                            .get()
                            .build()
            ).enqueue(cb);
        } else {
            mHttpClient.newCall(
                    mApplication.newRequestBuilder().url(getFullUrl("works/like/" + id))
                            .delete()
                            .build()
            ).enqueue(cb);
        }

    }

    /**
     * With an empty aids nothing is sent and messageObj is never called.
     */
    public void requestAlbumPast(String id, String aids, MessageObj messageObj) {
        if (!TextUtils.isEmpty(aids)) {
            FormEncodingBuilder builder = new FormEncodingBuilder();
            builder.add("id", id);
            builder.add("aids", aids);
            RequestBody requestBody = builder.build();
            mHttpClient.newCall(mApplication.newRequestBuilder().url(getFullUrl("/v2/album/schedule"))
                    .post(requestBody).build()).enqueue(messageObj);
        }
    }

    /**
     * getFullUrl keeps "/v1/favor/posts" on the v1 base; newGetRequest tags it with that URL for
     * cancelRequest.
     */
    public void requestGetFavorite(String last_id, MessageObj messageObj) {
        List<PairMode> pairModes = new ArrayList<PairMode>();
        pairModes.add(new PairMode("last_id", last_id));
        Request request = newGetRequest(getFullUrl("/v1/favor/posts"), pairModes);
        mHttpClient.newCall(request).enqueue(messageObj);
    }

    /**
     * The same path serves both: a delete sends id and type as query parameters, an add sends them
     * as a POST form.
     */
    public void requestDoFavorite(boolean isDelete, int type, String id, MessageObj messageObj) {
        if (isDelete) {
            List<PairMode> pairModes = new ArrayList<PairMode>();
            pairModes.add(new PairMode("id", String.valueOf(id)));
            pairModes.add(new PairMode("type", String.valueOf(type)));
            Request request = newDeleteRequest(getFullUrl("/v1/favor/posts"), pairModes);
            mHttpClient.newCall(request).enqueue(messageObj);
        } else {
            mHttpClient.newCall(mApplication
                    .newRequestBuilder()
                    .url(getFullUrl("/v1/favor/posts"))
                    .post(new FormEncodingBuilder().
                            add("id", String.valueOf(id)).
                            add("type", String.valueOf(type)).build()).build()).
                    enqueue(messageObj);
        }
    }

    /**
     * The value named last_id is sent in the form field "type"; requestMySong does the same.
     */
    public void requestMyCourse(String last_id, MessageObj messageObj) {
        mHttpClient.newCall(mApplication
                .newRequestBuilder()
                .url(getFullUrl("user/course"))
                .post(new FormEncodingBuilder().
                        add("type", last_id).build()).build()).
                enqueue(messageObj);
    }

    public void requestMySong(String last_id, MessageObj messageObj) {
        mHttpClient.newCall(mApplication
                .newRequestBuilder()
                .url(getFullUrl("user/score"))
                .post(new FormEncodingBuilder().
                        add("type", last_id).build()).build()).
                enqueue(messageObj);
    }

    /**
     * A cache hit sends what 1 and returns with no request; a miss fetches course?type=... with no
     * -1622 message first.
     */
    public void requestCourse(final String type, boolean readCache, MessageObj messageObj) {
        if (readCache) {
            String content = ObjectCache.getInstance(null).readString(getCacheKey("course?type=" + type));
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(1, MessageObj.obtainMessage(null, content));
                return;
            }
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Request request = mApplication.newRequestBuilder().url(getFullUrl("course?type=" + type)).get().build();
                try {
                    messageObj.onOttoResponse(getCacheKey("course?type=" + type), mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Same request as requestAddScore, but answered through a SimpleCallbackImp.
     */
    public void requestAddSong(String songId, SimpleCallbackImp  simpleCallback) {

        Request request = mApplication.newRequestBuilder().url(getFullUrl("/v2/song/" + songId))
                .post(new FormEncodingBuilder().add("id", songId).build()).build();
        mHttpClient.newCall(request).enqueue(simpleCallback);
    }

    /**
     * Same DELETE as requestDeleteScore, answered through a SimpleCallbackImp.
     */
    public void requestDeleteSong(final String id, final int type, SimpleCallbackImp  simpleCallback) {

        List<PairMode> pairModes = new ArrayList<PairMode>();

        pairModes.add(new PairMode("type", String.valueOf(type)));
        Request request = mApplication.newRequestBuilder().url(attachHttpGetParams(getFullUrl("/v2/song/" + id), pairModes))
                .delete().build();
        mHttpClient.newCall(request).enqueue(simpleCallback);
    }

    /**
     * Cache hit returns early; a miss fetches without sending -1622 first.
     */
    public void requestSearchHot(final int index,
                                 final boolean readCache, MessageObj messageObj) {
        String key = getCacheKey("search?type=" + index);
        if (readCache) {
            String content = ObjectCache.getInstance(null).readString(key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(1, MessageObj.obtainMessage(null, content));
                return;
            }
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // No method is set on the builder, and OkHttp's Request.Builder defaults to GET.
                Request request = mApplication.newRequestBuilder().url(getFullUrl("search?type=" + index))
                        .build();
                try {
                    messageObj.onOttoResponse(getCacheKey("search?type=" + index), mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * POSTs a search query; the content text goes out form-encoded, and the reply goes straight to
     * the MessageObj.
     */
    public void requestSearchScores(final int type,
                                    final String content, final int index,
                                    MessageObj messageObj) {
        mHttpClient.newCall(
                mApplication.newRequestBuilder()
                        .url(getFullUrl("search"))
                        .post(new FormEncodingBuilder()
                                .add("type", String.valueOf(type))
                                .add("content", content)
                                .add("index", String.valueOf(index)).build()).build()).
                enqueue(messageObj);
    }

    /**
     * Uses OkHttp's own HTTP cache, not ObjectCache. With readCache a FORCE_CACHE call runs first:
     * a success goes to onResponse, an unsuccessful one (504 when nothing is cached) sends -1622.
     * The FORCE_NETWORK call then always follows, so onResponse can run twice.
     */
    public void requestChallenge(final boolean readCache, final String id, final String type, MessageObj messageObj) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Request request = null;
                try {
                    if (readCache) {
                        request = mApplication.newRequestBuilder().url(getFullUrl("score/challenge?last_id=" + id + "&&return_type=" + type))
                                .cacheControl(CacheControl.FORCE_CACHE)
                                .get()
                                .build();
                        Response response = mHttpClient.newCall(request).execute();
                        if (response.isSuccessful()) {
                            messageObj.onResponse(response);
                        } else {
                            messageObj.sendEmptyMessage(-1622);
                        }
                    }
                    request = mApplication.newRequestBuilder().url(getFullUrl("score/challenge?last_id=" + id + "&&return_type=" + type))
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .get()
                            .build();
                    Response response = mHttpClient.newCall(request).execute();
                    messageObj.onResponse(response);

                } catch (IOException e) {
                    // request holds whichever call was last built, so a failure in the cache step
                    // reports the cache request.
                    messageObj.onFailure(request, e);
                }
                return null;
            }

        }.execute();
    }

    /**
     * mid is sent only when non-empty, and "score" (taken from hide) only when from is 0, 1 or 2;
     * every field goes in the DELETE query string.
     */
    public void deleteFeed(String id, int from, String mid, int is_del, int hide, int tutorial, ApiCallBack apiCallBack) {
        List<PairMode> pairModes = new ArrayList<PairMode>();
        pairModes.add(new PairMode("id", String.valueOf(id)));
        pairModes.add(new PairMode("type", String.valueOf(from)));
        pairModes.add(new PairMode("is_delete", String.valueOf(is_del)));
        pairModes.add(new PairMode("fdelete", String.valueOf(tutorial)));
        if (!TextUtils.isEmpty(mid))
            pairModes.add(new PairMode("mid", String.valueOf(mid)));
        if (from == 1 || from == 2 || from == 0)
            pairModes.add(new PairMode("score", String.valueOf(hide)));
        Request request = mApplication.newRequestBuilder().url(attachHttpGetParams(getFullUrl("/v2/posts"), pairModes)).delete().build();

        mHttpClient.newCall(request).enqueue(apiCallBack);
    }

    /**
     * s is always 1; score and level are added only when position is 2. The task only enqueues the
     * call, so the reply arrives on OkHttp's thread.
     */
    public void replaceChallengeWork(final String id, final int position, final int tutorialId, final String difficult, final MessageObj obj) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                FormEncodingBuilder builder = new FormEncodingBuilder();
                builder.add("s", String.valueOf(1));
                if (position == 2) {
                    builder.add("score", String.valueOf(tutorialId));
                    builder.add("level", difficult);
                }
                Request request = mApplication.newRequestBuilder().url(getFullUrl("/v1/challenge/work/" + id)).put(builder.build()).build();
                mHttpClient.newCall(request).enqueue(obj);
                return null;
            }

        }.execute();
    }

    /**
     * POSTs the vote type and fuid for challenge id; the reply goes to obj.
     */
    public void vote(final String id, final int type, final long fuid, final MessageObj obj) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Request request = mApplication.newRequestBuilder().url(getFullUrl("/v1/challenge/vote/" + id))
                        .post(new FormEncodingBuilder().add("vote", String.valueOf(type)).add("fuid", String.valueOf(fuid)).build()).build();
                mHttpClient.newCall(request).enqueue(obj);
                return null;
            }

        }.execute();
    }

    /**
     * GET of the concise history; enqueued from a background task, with the reply delivered to
     * obj.
     */
    public void requestUserHistory(final MessageObj obj) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Request request = mApplication.newRequestBuilder().url(getFullUrl("/v2/user/history/concise"))
                        .get().build();
                mHttpClient.newCall(request).enqueue(obj);
                return null;
            }

        }.execute();
    }

    /**
     * POSTs an empty last_id to the signed endpoint.
     */
    public void requsetSign(final MessageObj obj) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Request request = mApplication.newRequestBuilder()
                        .url(getFullUrl("/v2/user/signed"))
                        .post(new FormEncodingBuilder().add("last_id", "").build()).build();
                mHttpClient.newCall(request).enqueue(obj);
                return null;
            }

        }.execute();
    }

    /**
     * The cache read runs on the background thread here. The key is the MD5 of the bare URL, so
     * every cid and fuid share one cached entry; cid is sent as "id", and fuid as "mid" only when
     * non-empty.
     */
    public void requestScoreChallenge(final boolean readCache, final String cid, final String fuid, final MessageObj obj) {
        final String url = getFullUrl("score/challenge");

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                String key = Md5.md5(url);
                if (readCache) {
                    String content = ObjectCache.getInstance(null).readString(key);
                    if (!TextUtils.isEmpty(content)) {
                        obj.sendMessage(1, MessageObj.obtainMessage(key, content));
                    } else if (readCache) {
                        obj.sendEmptyMessage(-1622);
                    }
                }

                FormEncodingBuilder builder = new FormEncodingBuilder()
                        .add("id", cid)
                        .add("type", "0")
                        .add("index", String.valueOf(1));
                if (!TextUtils.isEmpty(fuid))
                    builder.add("mid", fuid);

                Request request = mApplication.newRequestBuilder().url(url)
                        .post(builder.build())
                        .build();
                try {
                    obj.onOttoResponse(key, mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    obj.onOttoFailure(request, e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * The key comes from a query-string form of the URL, so each page and uid is cached
     * separately, but the request itself POSTs the same values as a form to the bare URL.
     */
    public void requestRecordList(boolean readCache, final String uid, final int counts, final String lastId, final MessageObj obj) {

        List<PairMode> pairModes = new ArrayList<PairMode>();
        pairModes.add(new PairMode("last_id", lastId));
        pairModes.add(new PairMode("counts", String.valueOf(counts)));
        pairModes.add(new PairMode("uid", uid));
        pairModes.add(new PairMode("type", "10"));
        final String url = attachHttpGetParams(getFullUrl("record/list"), pairModes);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                String key = Md5.md5(url);

                // Cached data goes out as what 1 with its key, or -1622 when missing, before the
                // network request starts.
                if (readCache) {
                    String content = ObjectCache.getInstance(null).readString(key);
                    if (!TextUtils.isEmpty(content)) {
                        obj.sendMessage(1, MessageObj.obtainMessage(key, content));
                    } else if (readCache) {
                        obj.sendEmptyMessage(-1622);
                    }
                }

                Request request = mApplication.newRequestBuilder().url(getFullUrl("record/list"))
                        .post(new FormEncodingBuilder()
                                .add("last_id", lastId)
                                .add("uid", uid)
                                .add("type", "10")
                                .add("counts", String.valueOf(counts))
                                .build())
                        .build();
                try {
                    obj.onOttoResponse(key, mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    obj.onOttoFailure(request, e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * The cache step runs only when isfollow is set and last_id is empty, i.e. the first page; its
     * reply reaches onResponse only when successful, then the network call always follows.
     */
    public void requestRecordNew(final String last_id, final boolean isfollow, final MessageObj messageObj) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Request request = null;
                try {
                    if (isfollow && TextUtils.isEmpty(last_id)) {
                        request = mApplication.newRequestBuilder()
                                .url(getFullUrl(TextUtils.isEmpty(last_id) ? "record/new" : "record/new?last_id=" + last_id))
                                .cacheControl(CacheControl.FORCE_CACHE)
                                .get()
                                .build();
                        Response response = mHttpClient.newCall(request).execute();
                        if (response.isSuccessful()) {
                            messageObj.onResponse(response);
                        }
                    }
                    request = mApplication.newRequestBuilder()
                            .url(getFullUrl(TextUtils.isEmpty(last_id) ? "record/new" : "record/new?last_id=" + last_id))
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .get()
                            .build();
                    Response response = mHttpClient.newCall(request).execute();

                    messageObj.onResponse(response);
                } catch (IOException e) {
                    messageObj.onFailure(request, e);
                }
                return null;
            }

        }.execute();
    }

    /**
     * Same two-step flow as requestRecordNew on one fixed URL: an optional FORCE_CACHE reply, then
     * a FORCE_NETWORK one.
     */
    public void requestRecommendAbory(final boolean readCache, final MessageObj messageObj) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                String cache = getFullUrl("/v2/comut/abory");
                Request request = null;
                try {
                    if (readCache) {
                        request = mApplication.newRequestBuilder()
                                .url(cache)
                                .cacheControl(CacheControl.FORCE_CACHE)
                                .get()
                                .build();
                        Response response = mHttpClient.newCall(request).execute();
                        if (response.isSuccessful()) {
                            messageObj.onResponse(response);
                        }
                    }
                    request = mApplication.newRequestBuilder()
                            .url(cache)
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .get()
                            .build();
                    Response response = mHttpClient.newCall(request).execute();

                    messageObj.onResponse(response);
                } catch (IOException e) {
                    messageObj.onFailure(request, e);
                }
                return null;
            }

        }.execute();

    }

    /**
     * last_id goes into the query, so OkHttp caches each page under its own URL; the cache step
     * runs only when readCache is set.
     */
    public void requestFeedRecommend(final boolean readCache, final String last_id, final MessageObj messageObj) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                List<PairMode> pairModes = new ArrayList<PairMode>();
                pairModes.add(new PairMode("last_id", last_id));
                String url = getFullUrl("feeds/recomm");
                url = attachHttpGetParams(url, pairModes);
                Request request = null;
                try {
                    if (readCache) {
                        request = mApplication.newRequestBuilder()
                                .url(url)
                                .cacheControl(CacheControl.FORCE_CACHE)
                                .get()
                                .build();
                        Response response = mHttpClient.newCall(request).execute();
                        if (response.isSuccessful()) {
                            messageObj.onResponse(response);
                        }
                    }
                    request = mApplication.newRequestBuilder()
                            .url(url)
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .get()
                            .build();
                    Response response = mHttpClient.newCall(request).execute();

                    messageObj.onResponse(response);
                } catch (IOException e) {
                    messageObj.onFailure(request, e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * A cache hit returns early; a miss with useCache sends -1622. Only the first page (empty
     * last_id) is handed back with the key, so later pages are never cached; last_id is sent as a
     * POST field.
     */
    public void requestMasters(boolean useCache, String last_id, MessageObj messageObj) {
        String cache = getFullUrl("user/recomm?last_id=" + last_id);
        String mdkey = Md5.md5(cache);
        if (useCache) {

            String content = ObjectCache.getInstance(null).readString(mdkey);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(1, MessageObj.obtainMessage(mdkey, content));
                return;
            }
        }
        if (useCache) {
            messageObj.sendEmptyMessage(-1622);
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                Request request = mApplication
                        .newRequestBuilder()
                        .url(getFullUrl("user/recomm"))
                        .post(new FormEncodingBuilder()
                                .add("last_id", last_id)
                                .build())
                        .build();
                try {
                    messageObj.onOttoResponse(TextUtils.isEmpty(last_id) ? Md5.md5(getFullUrl("user/recomm?last_id=" + last_id)) : null,
                            mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Cached per sex and online filter; only index 1 is handed back with the key, so only the
     * first page is cached.
     */
    public void requestNearFriends(boolean useCache, String sex, String online, int index, MessageObj messageObj) {
        String cache = getFullUrl("user/neighbor?sex=" + sex + "&online=" + online);
        String md5key = Md5.md5(cache);
        if (useCache) {
            String content = ObjectCache.getInstance(null).readString(md5key);
            if (!TextUtils.isEmpty(content)) {
                messageObj.sendMessage(1, MessageObj.obtainMessage(md5key, content));
                return;
            }
        }

        if (useCache) {
            messageObj.sendEmptyMessage(-1622);
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                Request request = mApplication
                        .newRequestBuilder()
                        .url(getFullUrl("user/neighbor"))
                        .post(new FormEncodingBuilder()
                                .add("sex", sex)
                                .add("online", online)
                                .add("index", String.valueOf(index))
                                .build())
                        .build();
                try {
                    messageObj.onOttoResponse(index == 1 ? Md5.md5(getFullUrl("user/neighbor?sex=" + sex + "&online=" + online)) : null,
                            mHttpClient.newCall(request).execute());
                } catch (IOException e) {
                    messageObj.onOttoFailure(request, e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * An empty path sends nothing and leaves obj uncalled; the file goes out as
     * application/octet-stream under the part "avatar_file".
     */
    public void updateAvatar(String path, MessageObj obj) {
        if (!TextUtils.isEmpty(path)) {
            MultipartBuilder builder = new MultipartBuilder();
            builder.type(MediaType.parse("multipart/form-data"));
            MediaType mediaType = MediaType.parse("application/octet-stream");
            builder.addFormDataPart("avatar_file", FileUtils2.getFileName(path), RequestBody.create(mediaType, new File(path)));
            Request request = mApplication
                    .newRequestBuilder()
                    .url(getFullUrl("user/avatar"))
                    .post(builder.build())
                    .build();
            mHttpClient.newCall(request).enqueue(obj);
        }
    }

    /**
     * Both old and new passwords are Base64-encoded with getBase64 before sending.
     */
    public void changePassword(String oldPssword, String newPassword, MessageObj obj) {
        Request request = mApplication.newRequestBuilder().url(getFullUrl("v1/user/password"))
                .post(new FormEncodingBuilder().add("oldPassword", getBase64(oldPssword)).add("newPassword", getBase64(newPassword)).build()).build();
        mHttpClient.newCall(request).enqueue(obj);
    }

    public void logout() {
        // The reply goes to a Handler that only calls super, so the logout result is effectively
        // ignored.
        mHttpClient.newCall(mApplication.newRequestBuilder().url(getFullUrl("logout")).get().build()).enqueue(MessageObj.obtain(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        }, false));
    }

    /**
     * The MIME type is taken from the image file, unlike updateAvatar's fixed octet-stream; the
     * part is named "backimg_file".
     */
    public void updateBackground(String path, MessageObj obj) {
        if (!TextUtils.isEmpty(path)) {
            MediaType mediaType = MediaType.parse(EvtaTiaUtils.getMimeTypeOfImageFile(path));
            MultipartBuilder builder = new MultipartBuilder();
            builder.type(MediaType.parse("multipart/form-data"));
            builder.addFormDataPart("backimg_file", FileUtils2.getFileName(path), RequestBody.create(mediaType, new File(path)));
            Request request = mApplication
                    .newRequestBuilder()
                    .url(getFullUrl("user/backimg"))
                    .post(builder.build())
                    .build();
            mHttpClient.newCall(request).enqueue(obj);
        }
    }

    /**
     * Reports a play session. cid and aids are sent only when non-empty; level, error, state and
     * score only when pattern is 0 and a result exists, with state sent as 1 or 0.
     */
    public void getGamePlayResult(final ScoreResult result, final GuitarProInfor info, final int tempo, final long puretime, final int pattern, final MessageObj messageObj) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                FormEncodingBuilder builder = new FormEncodingBuilder();
                builder.add("type", String.valueOf(info.getType()))
                        .add("mid", String.valueOf(info.getMid()))
                        .add("tempo", String.valueOf(tempo))
                        .add("part", String.valueOf(info.getIndex() + 1))//将0开始改成1开始
                        .add("parts", String.valueOf(info.getParts()))
                        .add("duration", String.valueOf(puretime))
                        .add("diff", String.valueOf(info.getDiff()))
                        .add("pattern", String.valueOf(pattern));
                if (!TextUtils.isEmpty(info.getCid()))
                    builder.add("cid", String.valueOf(info.getCid()));
                if (pattern == 0 && result != null) {
                    builder.add("level", String.valueOf(result.level))
                            .add("error", String.valueOf(result.error))
                            .add("state", String.valueOf(result.state ? 1 : 0))
                            .add("score", String.valueOf(result.score));
                }
                if (!TextUtils.isEmpty(info.getAids()))
                    builder.add("aids", String.valueOf(info.getAids()));
                Request request = mApplication.newRequestBuilder()
                        .url(getFullUrl("v2/score/playresult"))
                        .post(builder.build())
                        .build();
                mHttpClient.newCall(request).enqueue(messageObj);
                return null;
            }

        }.execute();
    }

    /**
     * PUT to a relative path resolved by getFullUrl, with the reply to the MessageObj.
     */
    public void put(String url, RequestBody body, MessageObj messageObj) {
        Request request = mApplication
                .newRequestBuilder()
                .url(getFullUrl(url))
                .put(body)
                .build();
        mHttpClient.newCall(request).enqueue(messageObj);
    }

    /**
     * url is used as given, so it must already be absolute; no getFullUrl resolution happens.
     */
    public void enqueueDownLoadFile(String url, MessageFile messageObj) {
        Request request = mApplication.newRequestBuilder().url(url).get().build();
        mHttpClient.newCall(request).enqueue(messageObj);
    }

    /**
     * Builds the request with a plain Request.Builder instead of the app's builder, and without
     * weixinApi, so useServer does not redirect this call.
     */
    public void wxOAtuch(String appid, String secret, String code, Callback callback) {
        Request request = new Request.Builder().url("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appid + "&secret=" + secret + "&code=" + code + "&grant_type=authorization_code").get().build();
        mHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * getBytes uses the platform default charset, and Base64.DEFAULT ends the output with a
     * newline: "abc" becomes "YWJj\n". A null str throws.
     */
    public String getBase64(String str) {
        String base64 = "";
        try {
            base64 = new String(Base64.encode(str.getBytes(), Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * Replaces any existing instance with a fresh client, adds a 125 MiB HTTP cache in the "otto"
     * storage directory, and sets connect/read timeouts of 12 s and a write timeout of 15 s.
     */
    public static synchronized void createInstance(EvtaTiaApplication app) {
        sInstance = new Api();
        sInstance.mApplication = app;
        sInstance.mHttpClient.setCache(new Cache(app.getStorageDir("otto"), 125 * 1024 * 1024));
        sInstance.mHttpClient.setConnectTimeout(12000, TimeUnit.MILLISECONDS);
        sInstance.mHttpClient.setReadTimeout(12000, TimeUnit.MILLISECONDS);
        sInstance.mHttpClient.setWriteTimeout(15000, TimeUnit.MILLISECONDS);
    }

    /**
     * An empty prefix is ignored. "B" becomes "B/v1/", and "B/v1/" is kept as is, so getFullUrl
     * can rely on the trailing "v1/".
     */
    public static void setUrlPrefix(String prefix) {
        if (!TextUtils.isEmpty(prefix)) {
            if (prefix.endsWith("/v1/"))
                urlPrefix = prefix;
            else
                urlPrefix = prefix + "/v1/";
        }
    }

    /**
     * Plain concatenation with no slash handling: "x" gives "<v3 base>x", while "/x" would produce
     * a double slash.
     */
    public static String getTestUrl(String url) {
        return TestOnlineUrl + url;
    }

    /**
     * Absolute URLs (starting "http" or "HTTP", which includes https) pass through unchanged; a
     * null or empty url yields the bare prefix. Examples with urlPrefix "B/v1/": "login" becomes
     * "B/v1/login"; "/v2/song/7" becomes "B/v2/song/7".
     */
    public static String getFullUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        if (!url.startsWith("http") && !url.startsWith("HTTP")) {
            if (url.startsWith("/")) {
                url = url.substring(1, url.length());
            }
            boolean bare = false;
            // Only v0/ to v5/ count as versioned; "v6/x" is not recognised and becomes
            // "B/v1/v6/x".
            for (int index = 0; index < 6; index++) {
                if (url.startsWith("v" + index + "/")) {
                    bare = true;
                    break;
                }
            }
            String prefix = urlPrefix;
            if (bare) {
                // url already carries a version, so drop the trailing "v1/" of urlPrefix
                prefix = prefix.substring(0, prefix.length() - "v1/".length());
            }
            return prefix + url;
        }
        return url;
    }

    /**
     * Lazy creation under the class lock; createInstance is synchronized on the same lock, so the
     * nested call re-enters it.
     */
    public static synchronized Api getInstance() {
        if (sInstance == null) {
            createInstance(EvtaTiaApplication.getInstance());
        }
        return sInstance;
    }

    /**
     * A null handler gives a SimpleCallback with no handler and no toast, so the reply is dropped.
     */
    public void post(String url, RequestBody body, Handler handler) {
        Request request = mApplication.newRequestBuilder().url(getFullUrl(url)).post(body).build();
        mHttpClient.newCall(request).enqueue(new SimpleCallback(handler));
    }

    /**
     * Without a handler, toast decides whether the reply is shown as a toast.
     */
    public void post(String url, RequestBody body, Handler handler, boolean toast) {
        Request request = mApplication.newRequestBuilder().url(getFullUrl(url)).post(body).build();
        mHttpClient.newCall(request).enqueue(handler == null ?
                new SimpleCallback(toast) :
                new SimpleCallback(handler));
    }

    /**
     * A null callback is replaced by a silent SimpleCallback.
     */
    public void post(String url, RequestBody body, SimpleCallback callback) {
        Request request = mApplication.newRequestBuilder().url(getFullUrl(url)).post(body).build();
        mHttpClient.newCall(request).enqueue(callback == null
                ? new SimpleCallback(false)
                : callback);
    }

    /**
     * Like post, but url is used as given, with no getFullUrl resolution.
     */
    public void postFullUrl(String url, RequestBody body, SimpleCallback callback) {
        Request request = mApplication.newRequestBuilder().url(url).post(body).build();
        mHttpClient.newCall(request).enqueue(callback == null
                ? new SimpleCallback(false)
                : callback);
    }

    /**
     * The toast flag is used only when callback is null.
     */
    public void post(String url, RequestBody body,
                     SimpleCallback callback, boolean toast) {
        Request request = mApplication.newRequestBuilder().url(getFullUrl(url)).post(body).build();
        mHttpClient.newCall(request).enqueue(callback == null
                ? new SimpleCallback(toast)
                : callback);
    }

    /**
     * Absolute-URL variant: a null handler makes the reply silent.
     */
    public void postFullUrl(String url, RequestBody body, Handler handler) {
        Request request = mApplication.newRequestBuilder().url(url).post(body).build();
        mHttpClient.newCall(request).enqueue(handler == null
                ? new SimpleCallback(false)
                : new SimpleCallback(handler));
    }

    /**
     * Instance overload with the same name as the static resolver; despite the name it sends a GET
     * to url unchanged.
     */
    public void getFullUrl(String url, List<PairMode> pairModes, Handler handler) {
        Request request = newGetRequest(url, pairModes);
        mHttpClient.newCall(request).enqueue(new SimpleCallback(handler));
    }

    /**
     * The path is resolved by getFullUrl, then pairModes are attached as a query string.
     */
    public void get(String url, List<PairMode> pairModes, Handler handler) {
        Request request = newGetRequest(getFullUrl(url), pairModes);
        mHttpClient.newCall(request).enqueue(new SimpleCallback(handler));
    }

    /**
     * Same as the Handler form but with the caller's callback; a null callback is passed through
     * to enqueue as is.
     */
    public void get(String url, List<PairMode> pairModes, SimpleCallback callback) {
        Request request = newGetRequest(getFullUrl(url), pairModes);
        mHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * DELETE with the query attached; replies go through a SimpleCallback on handler.
     */
    public void delete(String url, List<PairMode> pairModes, Handler handler) {
        Request request = newDeleteRequest(getFullUrl(url), pairModes);
        mHttpClient.newCall(request).enqueue(new SimpleCallback(handler));
    }

    /**
     * DELETE variant that takes a prepared ApiCallBack.
     */
    public void delete(String url, List<PairMode> pairModes, ApiCallBack callBack) {
        Request request = newDeleteRequest(getFullUrl(url), pairModes);
        mHttpClient.newCall(request).enqueue(callBack);
    }

    public void relationShipUtil(int tpye, String uid, Handler handler) {
        String path = "follow";
        switch (tpye) {
            case FOLLOW:
                path = "follow";
                break;
            case UNFOLLOW:
                path = "unfollow";
                break;
            case BLOCK:
                path = "block";
                break;
            case UNBLOCK:
                path = "unblock";
                break;
            case FLAG:
                path = "flag";
                break;
            case REQUEST:
                path = "request";
                break;
        }
        // Nothing is sent for an empty uid, "0", or the logged-in user's own uid, and the handler
        // gets no message in that case.
        if (TextUtils.isEmpty(uid) || uid.equals("0") || uid.equals(EvtaTiaApplication.getInstance().getUid() + "")) {
            return;
        }
        FormEncodingBuilder fb = new FormEncodingBuilder();
        fb.add("uid", String.valueOf(uid));
        // The action code rides back as arg1 of the reply; the toast flag has no effect because
        // the callback passed here is never null.
        post(path, fb.build(), new SimpleCallback(handler, tpye, 0), true);
    }

    public void relationShipUtil(int tpye, String uid, SimpleCallback callback) {
        String path = "follow";
        switch (tpye) {
            case FOLLOW:
                path = "follow";
                break;
            case UNFOLLOW:
                path = "unfollow";
                break;
            case BLOCK:
                path = "block";
                break;
            case UNBLOCK:
                path = "unblock";
                break;
            case FLAG:
                path = "flag";
                break;
            case REQUEST:
                path = "request";
                break;
        }
        // Same guard as the Handler overload; no callback runs when it returns here.
        if (TextUtils.isEmpty(uid) || uid.equals("0") || uid.equals(EvtaTiaApplication.getInstance().getUid() + "")) {
            return;
        }
        FormEncodingBuilder fb = new FormEncodingBuilder();
        fb.add("uid", String.valueOf(uid));
        // A null callback becomes a toasting SimpleCallback, since toast is true.
        post(path, fb.build(), callback, true);
    }

    public Request newGetRequest(String url, List<PairMode> pairModes) {
        // The tag is the URL before the query is attached, which is what cancelRequest must pass.
        Request.Builder builder = EvtaTiaApplication.getInstance().newRequestBuilder().tag(url);
        // Null pairModes sends the URL untouched; any list, even an empty one, goes through
        // attachHttpGetParams.
        return pairModes != null ? builder.url(attachHttpGetParams(url, pairModes)).get().build()
                : builder.url(url).get().build();
    }

    public Request newDeleteRequest(String url, List<PairMode> pairModes) {
        // Unlike newGetRequest, no tag is set, so cancelRequest cannot cancel these DELETEs.
        Request.Builder builder = EvtaTiaApplication.getInstance().newRequestBuilder();
        return pairModes != null ? builder.url(attachHttpGetParams(url, pairModes)).delete().build()
                : builder.url(url).delete().build();
    }

    public String attachHttpGetParams(String url, List<PairMode> pairModes) {
        // "?" is always added, so an empty list yields "url?". Names and values are form-encoded
        // as UTF-8: [("uid","7"),("type","1")] gives "url?uid=7&type=1".
        url = url + "?" + URLEncodedUtils.format(pairModes, "UTF-8");
        return url;
    }

    /**
     * Any time under 10000 ms is raised to 30000 ms; 20000 stays 20000. Only the connect and read
     * timeouts change, always on sInstance rather than this, and sInstance is returned for
     * chaining.
     */
    public Api setTimeout(long time) {
        if (time < 10000) {
            sInstance.mHttpClient.setConnectTimeout(30000, TimeUnit.MILLISECONDS);
            sInstance.mHttpClient.setReadTimeout(30000, TimeUnit.MILLISECONDS);
        } else {
            sInstance.mHttpClient.setConnectTimeout(time, TimeUnit.MILLISECONDS);
            sInstance.mHttpClient.setReadTimeout(time, TimeUnit.MILLISECONDS);
        }
        return sInstance;
    }

}
