/*
 * Shows the store inside a WebView, opening a start URL with a set of device and login headers
 * that are built once in onViewCreated. The URL can be replaced by the application's store entry
 * URL, either at view creation or on a StoreEnvet, or by a more_url taken from a handler message,
 * and every change goes through loadPage. The WebViewClient runs a looping loading animation and
 * turns js-shop banner links into native intents by decoding a Base64 JSON payload. It also sends
 * every link after the first one of each load to a separate WebPageActivity. Whenever the fragment
 * is shown again, it binds the host's refresh button to reload the page.
 */
package me.evtatia.app.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.calmetro.evtatia.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.StoreEnvet;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.model.DiscoveryRecommend;
import me.evtatia.app.model.PicHot;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.WebPageActivity;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.util.ToastUtils;

public class CommercialCityFragment extends ActivityBridgeFragment implements View.OnClickListener {

    /**
     * Acts only on messages whose arg1 is 112 and whose what is 1; any other message falls through
     * without effect, and nothing runs once the fragment is detached.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDetached()) {
                return;
            }
            switch (msg.arg1) {

                case 112:
                    if (msg.what == 1) {
                        Type type = new TypeToken<APIData<DiscoveryRecommend>>() {
                        }.getType();
                        APIData<DiscoveryRecommend> data = Api.isHttpResponseSuccess(type, msg);
                        if (data != null && data.getData() != null) {
                            DiscoveryRecommend recommend = data.getData();
                            String newUrl;
                            if (recommend != null && recommend.getGoods_list() != null) {
                                newUrl = recommend.getGoods_list().getMore_url();
                            } else {
                                // Without a goods list the current url is kept, so the equality
                                // check below skips the reload.
                                newUrl = url;
                            }
                            // Reloads only when the new URL is non-empty and differs from the
                            // current one, so receiving the same more_url again never restarts the
                            // page.
                            if (!TextUtils.isEmpty(newUrl) && !url.equals(newUrl)) {
                                url = newUrl;
                                loadPage();
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Default start page, and always the page that loadPage opens; it is replaced by the store
     * entry URL or a server-provided more_url.
     */
    private String url = "http://shop.example/store/index";

    private boolean hasCustomUrl = false;

    /**
     * Extra request headers sent with every loadPage call; they are filled once in onViewCreated
     * before the first load.
     */
    private HashMap<String, String> headers = new HashMap<>();

    private WebView webView;
    private ImageView loadingIcon;

    /**
     * True from loadPage until the next shouldOverrideUrlLoading call, so the first navigation
     * after each load stays in this WebView.
     */
    private boolean ignoreNextUrl;

    public CommercialCityFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_commercial_city, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.commercial_web);
        loadingIcon = (ImageView) view.findViewById(R.id.icon_loading);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network, even with the app cache switched on.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setUserAgentString("evtaTia/" + ToastUtils.getVersionName());
        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start sets the animation drawable afresh and starts it looping; the
                // cast in onPageFinished relies on this drawable being an AnimationDrawable.
                loadingIcon.setImageResource(R.drawable.anim_web_loading);
                AnimationDrawable mAnimationDrawable = (AnimationDrawable) loadingIcon.getDrawable();
                mAnimationDrawable.start();
                mAnimationDrawable.setOneShot(false);
                loadingIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the animation started in onPageStarted and hides the icon; loadPage shows
                // the icon again before the next load.
                AnimationDrawable mAnimationDrawable = (AnimationDrawable) loadingIcon.getDrawable();
                mAnimationDrawable.stop();
                loadingIcon.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result;
                // Banner links are handled natively and never loaded in the WebView; result is
                // true whether decoding succeeds or throws.
                if (url.startsWith("js-shop://banner?pic=")) {

                    // Malformed Base64, bad URL encoding or bad JSON all throw into the catch
                    // below, which only prints the trace.
                    try {
                        String arg = url.substring("js-shop//banner?pic=".length());
                        // 需要再解析一次
                        Uri uri = Uri.parse(url);
                        String param = uri.getQueryParameter("pic");
                        // 去掉多余的 =
                        param = param.replace("=", "").replace(" ", "+").replaceAll(" ", "+");
                        byte[] bytes = Base64.decode(param, Base64.DEFAULT);
                        arg = URLDecoder.decode(new String(bytes), "UTF-8");
                        LogUtil.logError(param);
                        if (!TextUtils.isEmpty(arg)) {
                            LogUtil.logError(arg);
                            Type type = new TypeToken<PicHot>() {
                            }.getType();
                            PicHot hot = new Gson().fromJson(arg, type);
                            // getPicHotIntent may return null, in which case the tap does nothing.
                            Intent intent = DisplayUtils.getPicHotIntent(getContext(), hot);
                            if (intent != null) {
                                getContext().startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    result = true;
                } else {
                    // 商城内的普通连接, 另开页面
                    if (ignoreNextUrl) {
                        ignoreNextUrl = false;
                        // Only the first link after loadPage keeps the WebView's default handling;
                        // clearing the flag sends every later link down the other branch.
                        result = super.shouldOverrideUrlLoading(view, url);
                    } else {
                        // Later links are always blocked in this WebView and open in
                        // WebPageActivity with the store title, but only when requireLogin()
                        // returns true; otherwise the tap is dropped.
                        if (requireLogin()) {
                            startActivity(WebPageActivity.buildPayIntent(getContext(), url, "商城"));
                        }
                        result = true;
                    }
                }
                return result;
            }
        });
        // The headers describe the app build, device, locale and session; without a login the
        // guest token and uid 0 are sent, and orEmpty turns null values into empty strings.
        headers.put("bundle-id", ToastUtils.getBundleId());
        headers.put("device-id", orEmpty(EvtaTiaApplication.getInstance().getDeviceIdString()));
        headers.put("device-model", orEmpty(Build.MODEL));
        headers.put("device-os", orEmpty(Build.VERSION.RELEASE));
        headers.put("lang", orEmpty(getResources().getConfiguration().locale.getLanguage()));
        headers.put("locale", orEmpty(getResources().getConfiguration().locale.getCountry()));
        headers.put("platform", "1");
        DataLogin login = EvtaTiaApplication.getInstance().getLogin();
        headers.put("token", orEmpty(login != null ? login.getToken() : "GUEST_TOKEN_PLACEHOLDER"));
        headers.put("uid", orEmpty(login != null ? String.valueOf(login.getUid()) : "0"));
        headers.put("version", ToastUtils.getVersionName());
        headers.put("version_code", "" + ToastUtils.getVersionCode());
        // A non-empty store entry URL from the application replaces the default before the first
        // load.
        if (!TextUtils.isEmpty(EvtaTiaApplication.getStoreEnterUrl())) {
            url = EvtaTiaApplication.getStoreEnterUrl();
            hasCustomUrl = true;
        }
        loadPage();
    }


    String debugUrl = "http://10.0.207.134:7001/store/index?uid=1319679&token=YOUR_TOKEN";


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, it retitles the host activity and rebinds the
        // host's refresh button to this fragment, so onClick reloads the WebView.
        if (!hidden) {
            setActivityTitle(getString(R.string.title_commercial_city));
            getActivityHost().refreshButton.setOnClickListener(this);
        }
    }

    /**
     * Maps both null and "" to "", so header values are never null; for example, a null
     * Build.MODEL is sent as an empty device-model.
     */
    public static String orEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_refresh:
                webView.reload();
                break;
        }
    }


    @Subscribe
    public void onUrlEvent(StoreEnvet envet) {
        if (envet != null) {
            if (!TextUtils.isEmpty(EvtaTiaApplication.getStoreEnterUrl())) {
                url = EvtaTiaApplication.getStoreEnterUrl();
                hasCustomUrl = true;
            }
            loadPage();
        }
    }


    private void loadPage() {
        // Set before loadUrl, so the navigation this load triggers is followed in place rather
        // than opened as a new page.
        ignoreNextUrl = true;
        webView.loadUrl(url, headers);
        // The icon is shown immediately, and onPageFinished hides it.
        loadingIcon.setVisibility(View.VISIBLE);
        if (DisplayUtils.isTablet()) {
        }
    }
}
