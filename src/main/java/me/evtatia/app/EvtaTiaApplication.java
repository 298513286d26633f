/*
 * Application-wide state for the app process: onCreate sets up third-party SDKs, system services,
 * helper singletons and the Picasso disk cache, but only in the main process. Static accessors
 * expose the singleton instance, a lazily built Otto bus, the latest start-API reply and the
 * logged-in user. The logged-in user is cached in memory and loaded from AppDatabase on demand.
 * mainHandler requests the start and notice APIs and applies the start reply to teacher/VIP flags,
 * preferences and the stored login. newRequestBuilder stamps device, locale and account headers on
 * every HTTP request, and exitApp tears the shared resources down in order.
 */
package me.evtatia.app;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.example.mp3encodedemo.AudioRecorder;
import com.hyphenate.util.DeviceUuidFactory;
import com.liulishuo.filedownloader.FileDownloader;
import com.squareup.okhttp.Request;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import fileselector.files.AccessChecker;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import me.evtatia.app.db.AppDatabase;
import me.evtatia.app.favorite.DataRepository;
import me.evtatia.app.imagecache.ImageCache;
import me.evtatia.app.event.AccountEvent;
import me.evtatia.app.event.BusMessager;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.model.Messages;
import me.evtatia.app.model.Start;
import me.evtatia.app.model.StartTyped;
import me.evtatia.app.net.Api;
import me.evtatia.app.net.URLHelper;
import me.evtatia.app.ui.activity.welcome.LoginActivity;
import me.evtatia.app.util.FeatureSwitch;
import me.evtatia.app.util.ImageCropper;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.util.PreferenceHelper;
import me.evtatia.app.util.ToastUtils;
import me.evtatia.app.util2.AlarmScheduler;
import me.evtatia.app.util2.LayoutDimens;
import me.evtatia.app.util2.ScreenMetrics;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.LocationHelper;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.utils.ObjectCache;
import me.evtatia.app.utils.StringUtil;

public class EvtaTiaApplication extends MultiDexApplication {


    static {
        // Runs once when the class is loaded, so both native libraries are present before any code
        // in this process can call into them.
        System.loadLibrary("sonivox");
        System.loadLibrary("midi");
    }

    private static volatile EvtaTiaApplication instance;
    private static volatile Bus eventBus;
    private InputMethodManager inputMethodManager;
    private SharedPreferences preferences;

    public TelephonyManager telephonyManager; // 上下文，通过它能获得基础的设备信息.
    public ConnectivityManager connectivityManager;

    public boolean isTeacher;   // 以启动接口的返回值为准
    private static boolean vipFlag; // 以启动接口的返回值为准

    public static  boolean loggingEnabled = false;
    public static  boolean testMode = false;
    public static  int sessionType = 1;
    private static int launchCount = 0;
    public static boolean firstLaunch = true;
    public HashMap<String, ValueFlag> flagMap = new HashMap<>();

    public static int getLaunchCount() {
        return launchCount;
    }

    /**
     * MultiDex.install runs before anything else in the process touches classes outside the
     * primary dex.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Pairs an enabled flag with a string value; entries of this type are kept in flagMap, keyed
     * by string.
     */
    public static class ValueFlag{
        public boolean enabled;
        public String value;
    }


    /************************************************************************************/
    //下面存放的是启动接口非常多的内容
    public static Start getStart() {
        // Holds the parsed start-API reply, which is null until mainHandler has processed the
        // first successful start reply; each getter below falls back when it is null.
        return startConfig;
    }

    public static int getReplayMode() {
        // The stored replay mode, defaulting to 1 when the preference has never been written.
        return PreferenceHelper.getInstance().getIntOrDefault("replay_mode_pre", 1);
    }

    public static int[][] getPointsArray() {
        return startConfig != null ? startConfig.getExpression().getPoints() : null;
    }

    public static int[] getRuleArray() {
        return startConfig != null ? startConfig.getExpression().getRule() : null;
    }

    public static String[][] getLevelArray() {
        return startConfig != null ? startConfig.getExpression().getLevel() : null;
    }

    public static String getStoreEnterUrl(){
        // When startConfig exists its store_enter value is returned as it is, even if empty.
        // Otherwise the default URL gets query parameters only when a user is logged in; for uid
        // 42 it becomes the default URL plus "?uid=42&token=…&device-id=…&version=…".
        String url = "https://app.example/store/index";
        if (startConfig != null) {
            url = startConfig.getStore_enter();
        } else {
            if (getInstance().getLogin() != null) {
                String exParams = "?uid=" + getInstance().getUid() + "&token=" + getInstance().getLogin().getToken();
                String platformParams = "&device-id=" + getInstance().getDeviceIdString() + "&version=" + ToastUtils.getVersionName();
                url += (exParams + platformParams);
            }
        }
        return url;
    }

    // 用户VIP页面
    public static String getMyVipUrl() {
        // Unlike the store URL, the server value is used only when it is non-empty; otherwise it
        // falls back to the default URL with the same login parameters.
        String url = "https://app.example/vip/info";
        if (startConfig != null && startConfig.getVip() != null && !TextUtils.isEmpty(startConfig.getVip().getMy_vip())) {
            url = startConfig.getVip().getMy_vip();
        } else {
            if (getInstance().getLogin() != null) {
                String exParams = "?uid=" + getInstance().getUid() + "&token=" + getInstance().getLogin().getToken();
                String platformParams = "&device-id=" + getInstance().getDeviceIdString() + "&version=" + ToastUtils.getVersionName();
                url += (exParams + platformParams);
            }
        }
        return url;
    }

    //订单页面
    public static String getOrdersUrl() {
        String url = "https://app.example/store/order/list";
        if (startConfig != null && startConfig.getStore() != null && !TextUtils.isEmpty(startConfig.getStore().orders)) {
            url = startConfig.getStore().orders;
        } else {
            if (getInstance().getLogin() != null) {
                String exParams = "?uid=" + getInstance().getUid() + "&token=" + getInstance().getLogin().getToken();
                String platformParams = "&device-id=" + getInstance().getDeviceIdString() + "&version=" + ToastUtils.getVersionName();
                url += (exParams + platformParams);
            }
        }
        return url;
    }

    //【购买吉他】页面
    public static String getPurchaseUrl() {
        String url;
        // Three-level fallback: the live start reply, then the URL persisted from an earlier start
        // reply (written in mainHandler), then a fixed default. This lets the purchase link
        // survive app restarts before the start API answers.
        if (startConfig != null && startConfig.getStore() != null && !TextUtils.isEmpty(startConfig.getStore().guitar_purchase_url)) {
            url = startConfig.getStore().guitar_purchase_url;
        } else {
            url = PreferenceHelper.getInstance().getString("guitar_purchase_url");
            if (TextUtils.isEmpty(url)) {
                url = "http://app.example/store/shop";
            }
        }
        return url;
    }

    /************************************************************************************/
    public static EvtaTiaApplication getInstance() {
        return instance;
    }

    //EventBus: An optimized event bus custom for Android
    public static Bus getEventBus() {
        // Double-checked locking: the volatile field makes the unlocked fast path see a fully
        // built Bus, and the lock ensures only one Bus is ever created. ThreadEnforcer.ANY lets
        // events be posted and registered from any thread.
        if (eventBus != null) {
            return eventBus;
        }
        synchronized (EvtaTiaApplication.class) {
            if (eventBus == null) {
                eventBus = new Bus(ThreadEnforcer.ANY);
            }
        }
        return eventBus;
    }

    /**
     * A no-argument Handler binds to the looper of the thread that initialises this class. It is
     * both the trigger, with what 3 requesting the start API and 4 requesting the notice API, and
     * the callback target for the API replies, which are told apart by arg1.
     */
    public static final Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {    // request START API on launch if necessary
                // The hasMessages checks collapse bursts. If login() posts 3 twice in a row, the
                // first delivery sees the second still queued and does nothing, so only one start
                // request goes out. The request is also skipped while offline.
                if (!hasMessages(3) && getInstance().isNetworkConnected()) {
                    BDLocation location = LocationHelper.getInstance(EvtaTiaApplication.getInstance()).getLastLocation();
                    if (location != null) {
                        String cityName = location.getAddress() != null ? location.getAddress().address : null;
                        // The last known location is sent when available; otherwise latitude and
                        // longitude 0 with no city name.
                        Api.getInstance().start("1", location.getLatitude(), location.getLongitude(), cityName, false, MessageObj.obtain(this, 0, 0));
                    } else {
                        Api.getInstance().start("1", 0, 0, null, false, MessageObj.obtain(this, 0, 0));
                    }
                }
            } else if (msg.what == 4) {
                if (!hasMessages(4)) {
                    Api.getInstance().requestNotice(MessageObj.obtain(this, 1, 0));
                }
            } else if (msg.arg1 == 1) { // NOTICE
                Api.isHttpResponseSuccess(null, StartTyped.class, msg);
            } else {                    // START
                // A null result means the reply was not a success, and in that case nothing is
                // changed.
                Start start = (Start) Api.isHttpResponseSuccess(null, Start.class, msg);
                if(start != null) {
                    startConfig = start;
                    getInstance().isTeacher = start.is_teacher();
                    setVip(start.is_vip());
                    //添加购买吉他的商城
                    if(startConfig != null && startConfig.getStore() != null){
                        PreferenceHelper.getInstance().putString("guitar_purchase_url", startConfig.getStore().guitar_purchase_url);
                    }
                    // The teacher flag is persisted under the uid-prefixed key that onCreate reads
                    // at the next launch, e.g. "42is_teacher" for uid 42.
                    PreferenceHelper.getInstance().putBoolean(getInstance().getUid() + "is_teacher", start.is_teacher());
                    if (getInstance().getLogin() != null) {
                        ContentValues values = new ContentValues();
                        values.put("level", start.getLevel());
                        values.put("beginner", start.isBeginner());
                        // Level and beginner state from the start reply are written into the
                        // stored login row so they persist across launches.
                        getInstance().getLogin().update(values, getInstance().getDatabase());
                    }
                }
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FileDownloader.setup(getApplicationContext());
        String curProcessName = getProcessName(android.os.Process.myPid());
        if (curProcessName == null || !curProcessName.equalsIgnoreCase(getPackageName())) {
            LogUtil.logError("enter the service process!");
            return;
        }

        JPushInterface.init(getApplicationContext());
        JPushInterface.setDebugMode(false);

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        preferences = getSharedPreferences("EvtaTia", MODE_PRIVATE);
        // The crash handler is installed before the helper singletons below are initialised.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        ImageCropper.getInstance();
        ScreenMetrics.getInstance().setContext(this);
        LayoutDimens.getDimens().setContext(this);
        ImageCache.getInstance().attachContext(this);
        AlarmScheduler.getInstance().setContext(this);
        AudioRecorder.getInstance().withContext(this);

        // 512L << 20 is 536,870,912 bytes, a 512 MiB OkHttp disk cache in the "bitmaps" directory
        // under external cache.
        Picasso.setSingletonInstance(new Picasso.Builder(getApplicationContext()).downloader(new OkHttpDownloader(
                getCacheDir("bitmaps"), 512L << 20)).build());
        // getUid() may load the login from the database here. With no stored login the uid is 0,
        // so the key read is "0is_teacher".
        isTeacher = PreferenceHelper.getInstance().getBoolean(getUid() + "is_teacher");

        URLHelper.initIpAddressMap();

    }

    /**
     * Returns null when no running process has the given pid, which onCreate treats as a non-main
     * process.
     */
    private String getProcessName(int pid) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningAppProcesses) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }


    /**
     * Creates the ObjectCache and Api singletons; isReady reports whether this has run. exitApp's
     * ObjectCache.getInstance(null) call depends on the cache having been created here.
     */
    public void initServices(){
        ObjectCache.getInstance(this);
        Api.createInstance(this);
        servicesReady = true;
    }

    private boolean servicesReady;

    public boolean isReady() {
        return servicesReady;
    }

    public File getCacheDir(String dirName) {
        // Created under the app's external cache directory, and mkdirs builds missing parents. The
        // directory is returned whether or not creation succeeded.
        File dir = new File(getExternalCacheDir(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getStorageDir(String dirName) {
        File dir = new File(Environment.getExternalStorageDirectory(), "EvtaTia/" + dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Falls back to the cache directory of the same name when the shared-storage directory
        // could not be created.
        return dir != null && dir.exists() ? dir : getCacheDir(dirName);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    //通过SIM卡的IMEI号码作为唯一要素
    public String getDeviceIdString() {
        // getDeviceId throws SecurityException without the phone-state permission, and the catch
        // substitutes a UUID from DeviceUuidFactory.
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return new DeviceUuidFactory(this).getDeviceUuid().toString();
        }
    }

    public String getCountryCode() {
        return EvtaTiaUtils.getCountryCode(this, telephonyManager.getSimCountryIso());
    }

    public synchronized Request.Builder newRequestBuilder() {
        // When AccessChecker disallows, both the device id and the bundle id switch to alternate
        // values, so the two headers always change together.
        String deviceId = AccessChecker.isAllowed() ? getDeviceIdString()
                : new DeviceUuidFactory(getInstance()).getDeviceUuid().toString();
        String bundleId = AccessChecker.isAllowed() ? "com.example.evtatia" : "com.example.bangtabs";
        // Every header value goes through StringUtil.getEncodingUtf_8. Token and uid read
        // currentLogin directly rather than getLogin(), so a login that is stored but not yet
        // loaded into memory is sent as uid "0" with the fallback token.
        return new Request.Builder()
                .header("platform", "1")
                .header("version", ToastUtils.getVersionName())
                .header("bundle-id", StringUtil.getEncodingUtf_8(bundleId))
                .header("device-id", StringUtil.getEncodingUtf_8(deviceId))
                .header("device-model", StringUtil.getEncodingUtf_8(Build.MODEL))
                .header("device-os", StringUtil.getEncodingUtf_8(Build.VERSION.RELEASE))
                .header("lang", StringUtil.getEncodingUtf_8(getResources().getConfiguration().locale.getLanguage()))
                .header("locale", StringUtil.getEncodingUtf_8(getResources().getConfiguration().locale.getCountry()))
                .header("token", StringUtil.getEncodingUtf_8(currentLogin != null ? currentLogin.getToken() : "DEMO_TOKEN_PLACEHOLDER"))
                .header("uid", StringUtil.getEncodingUtf_8(currentLogin != null ? String.valueOf(currentLogin.getUid()) : "0"));
    }

    static volatile DataLogin currentLogin;
    public static Start startConfig;
    private static int retryCount = 0;

    /**
     * The in-memory login is set before AccountEvent(1) is posted so subscribers see the new user.
     * The start request is then queued to fetch account-dependent flags.
     */
    public void login(DataLogin login) {
        currentLogin = login;
        getEventBus().post(new AccountEvent(1));
        mainHandler.sendEmptyMessage(3);
    }

    public void logout() {
        // Only acts when a login is cached in memory. logout differs from clearLogin only in also
        // calling Api.logout(). Message history is cleared before the login is nulled because
        // getUid() needs it.
        if (currentLogin != null) {
            Messages.clearHistory(getPreferences(), getUid());
            currentLogin.delete(getDatabase());
            DataRepository.reset();
            currentLogin = null;
            Api.getInstance().logout();
            getEventBus().post(new AccountEvent(0));
        }
    }

    public void clearLogin() {
        if (currentLogin != null) {
            Messages.clearHistory(getPreferences(), getUid());
            currentLogin.delete(getDatabase());
            DataRepository.reset();
            currentLogin = null;
            getEventBus().post(new AccountEvent(0));
        }
    }

    public DataLogin getLogin() {
        // Lazily loads the stored login from the database. The result stays null if none exists,
        // in which case the query repeats on each call.
        if (currentLogin == null) {
            currentLogin = DataLogin.query(getDatabase());
        }
        return currentLogin;
    }

    public String getToken() {
        return getLogin() != null ? getLogin().getToken() : "DEMO_TOKEN_PLACEHOLDER";
    }

    public long getUid() {
        // Returns 0 when nobody is logged in, so callers treat uid 0 as "no user".
        return getLogin() != null ? currentLogin.getUid() : 0;
    }

    public boolean isLoggedIn() {
        return hasLogin(true);
    }

    public boolean hasLogin(boolean checkDatabase) {
        // With checkDatabase true, a login saved in the database counts even if it is not yet in
        // memory; with false, only the in-memory login counts.
        if (checkDatabase) {
            return currentLogin != null || getLogin() != null;
        } else {
            return currentLogin == null ? false : true;
        }
    }


    public static void setVip(boolean isVip) {
        vipFlag = isVip;
    }

    /**
     * Maps the VIP flag from the start reply to a level of 1 or 0.
     */
    public static int getVipLevel() {
        return vipFlag ? 1 : 0;
    }

    public static void setRetryCount(int count) {
        EvtaTiaApplication.retryCount = count;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public boolean requireLogin(Context from) {
        // Shows a toast and starts LoginActivity from the caller's context, then returns false so
        // the caller can abort its action.
        if (!isLoggedIn()) {
            EvtaTiaUtils.toast(this, "您还未登录");
            from.startActivity(new Intent(this, LoginActivity.class));
            return false;
        }
        return true;     //用户已登录
    }

    public static boolean isCurrentUser(long userId) {
        // Since getUid() is 0 when logged out, isCurrentUser(0) returns true when no user is
        // logged in.
        if (getInstance() != null && getInstance().getUid() == userId)
            return true;
        else
            return false;
    }

    static AppDatabase database;

    /**
     * Lazily opens one shared database. The field is static but guarded by this instance's lock,
     * and closeDatabase nulls it so the next call reopens it.
     */
    public synchronized AppDatabase getDatabase() {
        if (database == null) {
            database = new AppDatabase(this);
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    // network status
    public boolean isNetworkConnected(){
        // A null active network means no connection.
        return connectivityManager.getActiveNetworkInfo() == null ?
                false : connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public void hideKeyboard(View view) {

        if (inputMethodManager.isActive()) {
            // Flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS, and the keyboard is only hidden
            // while the input method is active.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0x2);
        }
    }

    public void exitApp(int code) {
        //在这里释放本地资源
        final EvtaTiaApplication app = this;
        // Shared resources are released first, then the database is closed and the in-memory login
        // dropped. The process is killed only when FeatureSwitch is disabled; otherwise it keeps
        // running with those resources released.
        LocationHelper.getInstance(app).finish();       //停止监听定位服务
        ObjectCache.getInstance(null).close();          //关闭文件写操作
        BusMessager.clear();

        //关闭内存中的一些锁定资源
        closeDatabase();
        currentLogin = null;

        //结束进程
        if (!FeatureSwitch.isEnabled()) {
            MobclickAgent.onKillProcess(this);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(code);
        }
    }

}
