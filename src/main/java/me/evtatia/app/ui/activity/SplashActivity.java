/*
 * Runs the launch screen: after a one-second timer it either shows a start-up ad from the cached
 * start response or moves straight on. Moving on opens the main screen for a logged-in user, or
 * shows the third-party login pager inside this activity's ViewAnimator. The ad's timer, its tap
 * and its adapter callback all go through advanceOnce, so navigation happens once. A static
 * reference to the live instance lets finishSplash close it from elsewhere and is cleared on back,
 * finish and destroy.
 */
package me.evtatia.app.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import com.calmetro.evtatia.R;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import fileselector.files.AccessChecker;

import java.util.Calendar;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.model.Advertisement;
import me.evtatia.app.model.Base;
import me.evtatia.app.model.SearchHots;
import me.evtatia.app.model.Start;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.welcome.ThirdPartyLoginHelper;
import me.evtatia.app.ui.adapter.AdPagerAdapter;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.util.MessageListener;
import me.evtatia.app.util.PreferenceHelper;
import me.evtatia.app.util.WeakHandler;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.utils.ObjectCache;
import me.evtatia.app.widget.Callback;
import me.evtatia.app.widget.SpringViewPager;

public class SplashActivity extends BaseFragmentActivity implements MessageListener {

    private SpringViewPager adPager;
    private EvtaTiaApplication app;

    // 是否锁定屏幕方向
    private boolean shouldLockPortrait = false;
    /**
     * Cleared by the first advanceOnce call, so later ad timers, taps or callbacks do not navigate
     * again.
     */
    private boolean isNavigationPending = true; // 是否尚未进入下一页面
    /**
     * Day of year on which an ad last ran its full timer, read from "splash_day"; comparing it
     * with currentDay sets the ad's delay.
     */
    private int savedSplashDay = -1;
    private int currentDay = 0;
    private WeakHandler<SplashActivity> weakHandler = new WeakHandler<>(this);

    /**
     * The live splash instance, used by finishSplash and by the search-hot response handler; null
     * once finished or destroyed.
     */
    public static SplashActivity current = null;
    // 未登录时显示的欢迎页
    private ThirdPartyLoginHelper welcomePager;
    private ViewAnimator splashAnimator;
    private View startIconView;
    private View contentView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        current = this;
        startIconView = findViewById(R.id.start_icon);
        contentView = findViewById(R.id.content);
        // The start icon image depends on AccessChecker.isAllowed().
        startIconView.setBackgroundResource(AccessChecker.isAllowed() ? R.drawable.splash : R.drawable.splash_log_bangtabs);
        splashAnimator = (ViewAnimator) findViewById(R.id.viewanimator);
        adPager = (SpringViewPager) findViewById(R.id.ad);
        adPager.setInterceptTouchEvent(false);
        app = EvtaTiaApplication.getInstance();
        app.initServices();
        preloadSearchHots(); // 预加载乐库搜索关键字
        // Posted on the decor view so it runs on the main thread one second after creation, which
        // also lets back presses take effect.
        getWindow().getDecorView().postDelayed(timerRunnable, 1000L);

        MobclickAgent.setDebugMode(false);
        AnalyticsConfig.enableEncrypt(true); // 友盟统计加密方式
    }

    private void preloadSearchHots() {
        // Skipped offline. Two search-hot requests, with types 0 and 1, share one handler that
        // passes each reply to Api.isHttpResponseSuccess.
        if (checkNetwork(false)) {
            Handler searchHandler = new Handler() {
                public void handleMessage(Message msg) {
                    Api.isHttpResponseSuccess(SplashActivity.current, SearchHots.class,
                            msg);
                }

            };
            EvtaTiaApplication.mainHandler.sendEmptyMessage(3);
            Api.getInstance().requestSearchHot(0, false, new MessageObj(
                    searchHandler, 1, 0, false, null));
            Api.getInstance().requestSearchHot(1, false, new MessageObj(
                    searchHandler, 1, 0, false, null));
        }

    }

    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // From now on back closes the splash.
            isTimerElapsed = true;
            if (shouldLockPortrait) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // With an ad shown, navigation waits for the ad; otherwise it happens right away.
            if (!showSplashAd()) {
                goToNextScreen();
            }
        }
    };

    private boolean showSplashAd() {

        // Uses only the locally cached "start?type=1" response, with no network wait. An empty
        // cache, or a response with no start entries, means no ad.
        String result = ObjectCache.getInstance(this).readString(Api.getInstance().getCacheKey("start?type=1"));
        
        if (!TextUtils.isEmpty(result)) {
            currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            savedSplashDay = PreferenceHelper.getInstance().getInt("splash_day");
            Base<Start> adImage = Start.parse(result);

            if (adImage != null && adImage.getData() != null && adImage.getData().getAd() != null) {
                final Advertisement ad = adImage.getData().getAd();
                if (ad.getStart() != null && ad.getStart().length > 0) {
                    String adImgUrl = ad.getStart()[0].getHref();
                    // Delay is in seconds; anything under one second becomes 2400 ms, so 3 gives
                    // 3000 and 0 gives 2400.
                    long close = ad.getStart()[0].getDelay() * 1000;
                    if (close < 1000) {
                        close = 2400;
                    }
                    final long closeTime = close;

                    AdPagerAdapter adapter = new AdPagerAdapter(this, ad, new Callback<Void, Void>() {

                        public void onCallback(Void param1a, Void param1b) {
                            reportAdCallback(ad.getStart()[0].getId(), ad.getStart()[0].getCode());
                            advanceOnce();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            advanceOnce();
                        }
                    });
                    adPager.setAdapter(adapter);
                    splashAnimator.setDisplayedChild(1);
                    adPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A splash left by back before the ad closes does nothing more.
                            if (isFinishing()) {
                                return;
                            }
                            // Recording today here makes later launches on the same day use the
                            // repeat-day delays.
                            PreferenceHelper.getInstance().putInt("splash_day", currentDay);
                            advanceOnce();
                        }
                    }, currentDay == savedSplashDay ? (TextUtils.isEmpty(adImgUrl) ? 1400 : closeTime) : (TextUtils.isEmpty(adImgUrl) ? closeTime : 3601));
                    // True tells the timer not to navigate, because the ad owns that step now.
                    return true;
                }
            }
        }
        
        
        return false;
    }

    /**
     * 上报广告回调
     * 
     * @param id
     * @param code
     */
    public void reportAdCallback(String id, int[] code) {
        // No report is sent without an ad id. Codes are joined with commas, so {3,7,9} becomes
        // "3,7,9", and a null array sends "".
        if (TextUtils.isEmpty(id))
            return;
        String str = "";
        if (code != null) {
            for (int i = 0; i < code.length; i++) {
                if (i < code.length - 1) {
                    str = str + code[i] + ",";
                } else {
                    str = str + code[i];
                }
            }
        }
        RequestBody body = new FormEncodingBuilder()
                .add("id", id)
                .add("code", str)
                .build();
        // Posted with a null handler, so the reply is not handled.
        Api.getInstance().post("ad_callback", body, (Handler) null);
    }

    private boolean isTimerElapsed = false;

    /**
     * The first call navigates and every later call does nothing, since several ad events can
     * fire.
     */
    void advanceOnce() {
        if (isNavigationPending) {
            goToNextScreen();
        }
        isNavigationPending = false;
    }

    void goToNextScreen() {
        // A logged-in user goes straight to the main activity. Otherwise logging is switched off
        // and the login pager is shown as animator child 2 within this activity.
        if (app.getLogin() != null) {
            startActivity(EvtaTiaActivity.createIntent(this));
       
        } else {
            EvtaTiaApplication.loggingEnabled = false;
            welcomePager = new ThirdPartyLoginHelper(this);
            if (contentView != null) {
                ViewGroup viewGroup = (ViewGroup) contentView.getParent();
                int index = viewGroup.indexOfChild(contentView);
            }
            splashAnimator.setDisplayedChild(2);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Closes the splash from outside, for example once another screen no longer needs it, and
     * drops the static reference.
     */
    public static void finishSplash() {
        if (current != null) {
            current.finish();
            current = null;
        }
    }

    @Override
    protected void onStop() {
        if (welcomePager != null) {
            // Hides any WeChat loading indicator the login pager shows while the app is in the
            // background.
            welcomePager.dismissWxLoading();
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (welcomePager != null) {
            // Passes results on to the login pager, which needs them to finish third-party login
            // flows.
            welcomePager.handleActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the first timer has run.
        if (isTimerElapsed) {
            finish();
            current = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        current = null;
    }

    @Override
    public void WrhHandleMessage(Message msg) {
        try {
            LogUtil.logInfo("What" + msg.what);

        } catch (Exception e) {
        }
    }


}
