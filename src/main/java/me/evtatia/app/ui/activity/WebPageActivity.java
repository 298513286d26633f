/*
 * Shows a web page in an embedded WebView under a title bar with a drop-down menu, and sends
 * certain link schemes to native screens or other apps. Launch options travel as intent extras
 * built by the static factories. onCreate reads them once into fields that the menu, the header
 * logic and the clients use later. PageViewClient intercepts every navigation and loads it itself,
 * attaching the extra headers only for the launch host or the orders host. CustomViewChromeClient
 * swaps in full-screen views and keeps the title in sync. On pay pages a JavaScript bridge starts
 * a payment; onActivityResult handles the outcome and can load a return URL the bridge saved.
 */
package me.evtatia.app.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmetro.evtatia.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pingplusplus.android.Pingpp;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.model.PicHot;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.ui.dialog.ShareDialog;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.util.ToastUtils;
import me.evtatia.app.widget.ActionBarPopup;

public class WebPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Puts url and title only when they are non-empty, and needHeader only when it is true;
     * onCreate reads every flag with a false default, so a missing extra and false behave the
     * same.
     */
    private static Intent buildIntent(Context context, String url, String title, boolean needHeader, boolean needShare, boolean isFromAd) {
        Intent intent = new Intent(context, WebPageActivity.class);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        if (needHeader) {
            intent.putExtra("needHeader", needHeader);
        }
        intent.putExtra("needShare", needShare);
        intent.putExtra("isFromStartAd", isFromAd);
        return intent;
    }

    /**
     * Pay pages send the headers and expose the payment bridge, and onCreate also turns on the
     * orders menu entry when the bridge flag is set.
     */
    public static Intent buildPayIntent(Context context, String url, String title) {
        Intent intent = buildIntent(context, url, title, true, false, false);
        intent.putExtra("needPayNativeInterface", true);
        return intent;
    }

    public static Intent buildHeaderIntent(Context context, String url, String title, boolean needHeader) {
        Intent intent = buildIntent(context, url, title, needHeader, false, false);
        intent.putExtra("needPayNativeInterface", false);
        return intent;
    }

    /**
     * Ad pages offer sharing but send no headers; isFromAd makes closing the page advance the
     * splash flow.
     */
    public static Intent buildAdIntent(Context context, String url, String title, boolean isFromAd) {
        return buildIntent(context, url, title, false, true, isFromAd);
    }

    public static Intent buildShareIntent(Context context, String url, String title, boolean needHeader) {
        return buildIntent(context, url, title, needHeader, true, false);
    }

    public static Intent buildSimpleIntent(Context context, String url, String title) {
        return buildIntent(context, url, title, false, false, false);
    }

    public static void launch(Context context, String url, String title) {
        Intent intent = buildSimpleIntent(context, url, title);
        context.startActivity(intent);
    }

    // Returns the value of the given query key in the url, or null if it is absent
    public static final String getQueryValue(String url, String key) {
        // Only exact key=value pairs count: for "a?x=1&y=2" and key "y" the pairs are x=1 and y=2,
        // so "2" is returned, while "y=" or "y=a=b" split into one or three parts and are skipped.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(url) || !url.contains("?") || url.endsWith("?")) {
            return null;
        }
        String[] pairs = url.substring(url.indexOf("?") + 1).split("&");
        for (String pair : pairs) {
            String[] parts = pair.split("=");
            if (parts.length == 2 && key.equals(parts[0])) {
                return parts[1];
            }
        }
        return null;
    }


    /**
     * Started and stopped by PageViewClient around each page load.
     */
    AnimationDrawable loadingAnimation;
    private String url;

    private String title;
    private boolean needShare;
    private String[] menuTitles;
    private ActionBarPopup actionBarPopup;
    private ShareDialog shareDialog;
    /**
     * Last navigation target seen by PageViewClient; the share action and the header host check
     * read it.
     */
    private String currentUrl;
    private ImageView loadingIcon;
    private boolean needHeader;
    private boolean fromStartAd;
    private boolean needPayNativeInterface = false;
    private boolean showOrderMenu = false;
    /**
     * Set by the JavaScript bridge before a payment starts and loaded when onActivityResult
     * reports success.
     */
    private String payReturnUrl;
    /**
     * Written on the UI thread in onPageStarted and read by the JavaScript bridge, whose methods
     * run on another thread, hence volatile.
     */
    private volatile String pageUrl;

    private WebView webView;
    private PageViewClient webViewClient;
    private CustomViewChromeClient chromeClient;

    /**
     * Non-null exactly while a full-screen view from the chrome client is shown; the back key
     * checks it before anything else.
     */
    private View customView;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        needShare = getIntent().getBooleanExtra("needShare", false);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        needHeader = getIntent().getBooleanExtra("needHeader", false);
        fromStartAd = getIntent().getBooleanExtra("isFromStartAd", false);
        needPayNativeInterface = getIntent().getBooleanExtra("needPayNativeInterface", false);
        // Pay pages always get the orders menu entry.
        if (needPayNativeInterface) {
            showOrderMenu = true;
        }
        currentUrl = url;
        pageUrl = url;

        // The menu titles must exist before the popup is built below, and initViews shows the
        // title read above.
        initMenuItems();
        initViews();
        actionBarPopup = new ActionBarPopup(this, R.layout.menu_popup_container,
                menuTitles, this);
        this.webView = (WebView) findViewById(R.id.web_view);
        this.customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);

        loadingIcon = (ImageView) findViewById(R.id.icon_loading);
        loadingIcon.setVisibility(View.GONE);
        // The icon starts hidden; the drawable's animation is driven by the page start and finish
        // callbacks.
        loadingAnimation = (AnimationDrawable) loadingIcon.getDrawable();

        this.webViewClient = new PageViewClient();
        this.chromeClient = new CustomViewChromeClient();
        this.webView.setWebViewClient(webViewClient);
        this.webView.setWebChromeClient(chromeClient);
        // This no-op listener is replaced by DownloadIntentListener at the end of onCreate.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // do nothing
            }
        });

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAppCacheEnabled(true);
        // Pages are fetched from the network on every load rather than served from cache.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setSaveFormData(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        // Replaces the whole user agent with the app name and version.
        this.webView.getSettings().setUserAgentString("evtaTia/" + ToastUtils.getVersionName());

        // Headers are collected only for header-enabled launches. The same map is reused for later
        // loads to matching hosts and for the orders page, and it stays empty otherwise.
        if (needHeader) {
            extraHeaders.put("bundle-id", getPackageName());
            extraHeaders.put("device-id", emptyIfNull(EvtaTiaApplication.getInstance().getDeviceIdString()));
            extraHeaders.put("device-model", emptyIfNull(Build.MODEL));
            extraHeaders.put("device-os", emptyIfNull(Build.VERSION.RELEASE));
            extraHeaders.put("lang", emptyIfNull(getResources().getConfiguration().locale.getLanguage()));
            extraHeaders.put("locale", emptyIfNull(getResources().getConfiguration().locale.getCountry()));
            extraHeaders.put("platform", "1");
            DataLogin login = EvtaTiaApplication.getInstance().getLogin();
            // Without a login the token falls back to a fixed guest value and the uid to 0.
            String token = login != null ? login.getToken() : "YOUR_GUEST_TOKEN";
            extraHeaders.put("token", emptyIfNull(token));
            extraHeaders.put("uid", emptyIfNull(login != null ? String.valueOf(login.getUid()) : "0"));
            extraHeaders.put("version", ToastUtils.getVersionName());
            extraHeaders.put("version_code", "" + ToastUtils.getVersionCode());
            this.webView.loadUrl(url, extraHeaders);
        } else {
            this.webView.loadUrl(url);
        }

        LogUtil.logInfo("needPayNativeInterface____________" + needPayNativeInterface);
        if (needPayNativeInterface) {
            // Exposes callPay to page JavaScript under this name, only for pay launches.
            webView.addJavascriptInterface(new PayJsInterface(), "PINGPP_ANDROID_SDK");
        }
        webView.setDownloadListener(new DownloadIntentListener());
    }

    HashMap<String, String> extraHeaders = new HashMap<>();

    /**
     * Builds the popup titles in a fixed order: share, refresh, customer service, orders. onClick
     * maps tapped positions back using the same order, so the two must change together.
     */
    private void initMenuItems() {
        List<String> array = new ArrayList<>();
        boolean show_share = true;
        try {
            // A can_share=0 query hides sharing; any exception while parsing leaves sharing shown.
            String can_share = Uri.parse(webView.getUrl()).getQueryParameter("can_share");
            if (!TextUtils.isEmpty(can_share) && can_share.equalsIgnoreCase("0")) {
                show_share = false;
            }
        } catch (Exception ex) {
        }
        if (needShare && show_share) {
            array.add(getString(R.string.share));
        }
        array.add(getString(R.string.refresh));
        if (needPayNativeInterface && isCustomerServiceAvailable()) {
            array.add(getString(R.string.customer_service));
        }
        if (showOrderMenu) {
            array.add("我的订单");
        }
        menuTitles = new String[array.size()];
        for (int i = 0; i < array.size(); i++) {
            menuTitles[i] = array.get(i);
        }
    }

    /**
     * True only when the start config, its store and the store's service are all present.
     */
    private boolean isCustomerServiceAvailable() {
        return !(EvtaTiaApplication.startConfig == null
                || EvtaTiaApplication.startConfig.getStore() == null
                || EvtaTiaApplication.startConfig.getStore().service == null);
    }

    @Override
    public void onClick(View v) {
        // When the page came from the start ad, closing it first advances the splash flow; the
        // back arrow does the same only when there is no history left.
        if (v == rightContainer) {
            if (fromStartAd && SplashActivity.current != null) {
                SplashActivity.current.goToNextScreen();
            }
            finish();
        } else if (v == leftContainer) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (fromStartAd && SplashActivity.current != null) {
                    SplashActivity.current.goToNextScreen();
                }
                finish();
            }
        } else if (v == searchContainer) {
            if (!actionBarPopup.isShowing()) {
                actionBarPopup.showAsDropDown(searchIcon, 12, 0);
            } else {
                actionBarPopup.dismiss();
            }
        } else {
            // Only three menu rows are mapped; any other view id falls back to index 0.
            int index = 0;
            switch (v.getId()) {
                case R.id.menu_tv_0:
                    index = 0;
                    break;
                case R.id.menu_tv_1:
                    index = 1;
                    break;
                case R.id.menu_tv_2:
                    index = 2;
                    break;
            }
            // offset grows by the size of each optional entry to find which entry was tapped.
            // Example: without share, with customer service and orders, the titles are refresh,
            // service, orders; tapping index 2 fails 2<0, 2<1 and 2<2, then matches 2<3, the
            // orders entry.
            int offset = 0;
            if (index < (offset + (needShare ? 1 : 0))) {
                actionBarPopup.dismiss();
                String shareUrl = currentUrl;
                try {
                    // Removes every &token=... parameter before sharing, e.g.
                    // "p?a=1&token=abc&b=2" becomes "p?a=1&b=2".
                    shareUrl = shareUrl.replaceAll("(&token=[^&]*)", "");
                } catch (Exception ex) {
                }
                shareDialog = new ShareDialog(this, ShareDialog.ShareType.ShareWebUrl)
                        .setShareContent("", "", shareUrl, new String[]{title});
                shareDialog.show();
            } else if (index < (offset += ((needShare ? 1 : 0) + 1))) {
                actionBarPopup.dismiss();
                webView.reload();
            } else if (index < (offset += (needPayNativeInterface && isCustomerServiceAvailable() ? 1 : 0))) {
                // The customer service entry only closes the popup.
                actionBarPopup.dismiss();
            } else if (index < (offset += (!showOrderMenu ? 0 : 1))) {
                actionBarPopup.dismiss();
                // Loads the configured orders page with the header map, or a built-in address when
                // none is configured.
                String ordersUrl = !TextUtils.isEmpty(EvtaTiaApplication.getOrdersUrl()) ? EvtaTiaApplication.getOrdersUrl() : "http://www.shop.example/store/order/list";
                webView.loadUrl(ordersUrl, extraHeaders);
            }
        }
    }

    /**
     * The message/rfc822 type asks for an app that handles mail content; cc is passed as a single
     * string.
     */
    private Intent buildMailIntent(String to, String subject, String body, String cc) {
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_CC, cc);
        intent.setType("message/rfc822");

        return intent;
    }

    /**
     * Maps both null and empty to an empty string, so header values are never null.
     */
    public static String emptyIfNull(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * Compares hosts case-insensitively; empty input, a base without a host, or a target with a
     * different or missing host all give false.
     */
    private boolean hostMatches(String base, String target) {
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(target)) {
            return false;
        }
        String baseHost = Uri.parse(base).getHost();
        String targetHost = Uri.parse(target).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(targetHost);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The close button stays hidden until PageViewClient finds history after a page finishes.
        titleView.setText(title);
        searchIcon.setImageResource(R.drawable.icon_ab_other_gray);
        leftContainer.setOnClickListener(this);
        rightContainer.setVisibility(View.GONE);
        searchContainer.setOnClickListener(this);
    }

    public boolean isCustomViewShowing() {
        return customView != null;
    }

    public void hideCustomView() {
        if (this.chromeClient != null)
            this.chromeClient.onHideCustomView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.webView != null && Build.VERSION.SDK_INT >= 11)
            this.webView.destroy();
        if (actionBarPopup.isShowing()) {
            actionBarPopup.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a full-screen view, then steps back in history, and only then
        // finishes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView != null)) {
            if (isCustomViewShowing()) {
                hideCustomView();
                return true;
            }
            if (this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView together with the activity; onResume below resumes it.
        if ((this.webView != null) && (Build.VERSION.SDK_INT >= 11))
            this.webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ((this.webView != null) && (Build.VERSION.SDK_INT >= 11))
            this.webView.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1010 carries the payment outcome in pay_result, error_msg and extra_msg.
        // Success loads the return URL saved by callPay, and any other result is shown as a toast
        // joining all three strings.
        if (requestCode == 1010) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg");
                if (result.equalsIgnoreCase("success")) {
                    webView.loadUrl(payReturnUrl);
                } else {
                    ToastUtil.showToast(this, result + extraMsg + errorMsg);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                ToastUtil.showToast(this, R.string.user_cancel);
            }
        }
    }

    class PageViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Records every page start for the bridge's host check.
            pageUrl = url;
            loadingAnimation.start();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The close button appears only when there is history to leave.
            rightContainer.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
            loadingAnimation.stop();
            loadingIcon.setVisibility(View.GONE);
        }

        /**
         * Always returns true, so the WebView never follows a link on its own; each branch either
         * hands the link to another screen or app, or loads it explicitly.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.startsWith("js-shop://banner?pic=")) {
                try {
                    String enUrl = url.substring("js-shop//banner?pic=".length());
                    // Reads the pic parameter, drops '=' and turns spaces back into '+', then
                    // Base64-decodes it and URL-decodes the bytes into JSON for a PicHot.
                    String enJson = Uri.parse(url).getQueryParameter("pic").replace("=", "").replace(" ", "+").replaceAll(" ", "+");
                    byte[] bytes = Base64.decode(enJson, Base64.DEFAULT);
                    String jsonStr = new String(bytes);
                    String uri = URLDecoder.decode(jsonStr, "UTF-8");
                    LogUtil.logError(enJson);
                    if (!TextUtils.isEmpty(uri)) {
                        LogUtil.logError(uri);
                        Type type = new TypeToken<PicHot>() {
                        }.getType();
                        PicHot hot = new Gson().fromJson(uri, type);
                        Intent intent = DisplayUtils.getPicHotIntent(WebPageActivity.this, hot);
                        if (intent != null) {
                            WebPageActivity.this.startActivity(intent);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (url.startsWith("tmast:")) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    WebPageActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ToastUtil.showToast("应用没有安装");
                }
            } else if (url.startsWith("mailto:")) { //解决邮件
                // Opens a mail composer with the parsed fields, then reloads the current page.
                MailTo mailTo = MailTo.parse(url);
                Intent i = buildMailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    ToastUtil.showToast("应用没有安装");
                }
                webView.reload();
            } else {
                // Every other link becomes currentUrl, which sharing and the header check below
                // use.
                currentUrl = url;
                boolean needReload = true;
                if (!TextUtils.isEmpty(url)) {
                    String js = "js-evtatia://user/";
                    if (url.startsWith(js)) {
                        try {
                            long userId = Long.parseLong(url.replace(js, ""));
                            startActivity(UserProfileActivity.createIntent(WebPageActivity.this, userId, null, null));
                        } catch (NumberFormatException ignored) {
                        }
                        needReload = false;
                    } else {
                        String inid = "";
                        String intype = "";
                        try {
                            inid = Uri.parse(url).getQueryParameter("inid");
                            intype = Uri.parse(url).getQueryParameter("intype");
                            // Links that carry both inid and intype open a feed detail instead of
                            // loading; intype "10" selects mode 2, and any other value selects 3.
                            if (!TextUtils.isEmpty(inid) && !TextUtils.isEmpty(intype)) {
                                needReload = false;
                                try {
                                    startActivity(FeedDetailActivity.createIntent(WebPageActivity.this, inid, null, EvtaTiaApplication.getInstance().getUid(), "10".equals(intype) ? 2 : 3));
                                } catch (Exception ignored) {
                                }
                            }
                        } catch (Exception ex) {
                            needReload = true;
                        }
                    }
                }
                if (needReload) {
                    // Headers, including token and uid, go only to the launch URL's host or the
                    // orders host; other hosts get a plain load.
                    if (needHeader && (hostMatches(WebPageActivity.this.url, currentUrl)
                            || hostMatches(EvtaTiaApplication.getOrdersUrl(), currentUrl))) {
                        webView.loadUrl(currentUrl, extraHeaders);
                    } else {
                        webView.loadUrl(currentUrl);
                    }
                }
            }
            return true;
        }
    }

    class CustomViewChromeClient extends WebChromeClient {
        private View mVideoProgressView;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one full-screen view is shown at a time; a second request is declined at once
            // through its own callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The WebView is hidden while the custom view fills the container, and
            // onHideCustomView reverses each step.
            customView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public View getVideoLoadingProgressView() {

            // Inflated once and reused for later videos.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(WebPageActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Returns early when nothing is shown, so repeat calls from the back key or the
            // WebView do nothing.
            if (customView == null)
                return;

            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);

            // Hide the custom view.
            customView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            customViewContainer.removeView(customView);
            // The WebView is told the view is gone before the field is cleared, which ends
            // isCustomViewShowing.
            customViewCallback.onCustomViewHidden();

            customView = null;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Only non-empty titles replace the stored one used for sharing, but the bar shows
            // whatever title arrived, even an empty one.
            if (!TextUtils.isEmpty(title)) {
                WebPageActivity.this.title = title;
            }
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }


    /**
     * Passes download links to an app that can view them instead of downloading inside the
     * WebView.
     */
    private class DownloadIntentListener implements DownloadListener {

        @Override
        public void onDownloadStart(String link, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ToastUtil.showToast("应用没有安装");
            }
        }

    }

    class PayJsInterface {
        @JavascriptInterface
        public void callPay(String jsonData, String returnUrl) {
            Log.e("JSInterfaceOnlyData", jsonData);
            // Copies the volatile field once, so both host checks see the same page.
            String page = pageUrl;
            // Calls from pages outside the launch host and the orders host are ignored.
            if (!hostMatches(WebPageActivity.this.url, page)
                    && !hostMatches(EvtaTiaApplication.getOrdersUrl(), page)) {
                return;
            }
            // The return URL is saved even when jsonData is empty and no payment starts.
            payReturnUrl = returnUrl;
            if (TextUtils.isEmpty(jsonData)) {
                return;
            }
            // Starts the payment from the page's charge JSON on behalf of this activity.
            Pingpp.createPayment(WebPageActivity.this, jsonData);
        }
    }


}
