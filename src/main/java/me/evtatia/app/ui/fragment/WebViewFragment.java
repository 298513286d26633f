/*
 * Hosts a WebView that opens a fixed promotional page and takes over all link handling.
 * PageWebViewClient routes each navigation by scheme: banner links carry a Base64 JSON payload
 * that becomes a PicHot and an activity intent, other app schemes and mailto go to outside apps,
 * and everything else loads in place. CustomChromeClient swaps the WebView for a full-screen
 * custom view and back, with customView and customViewCallback as its shared state. Downloads are
 * handed to the system as view intents.
 */
package me.evtatia.app.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.calmetro.evtatia.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLDecoder;

import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.util.ToastUtils;
import me.evtatia.app.model.PicHot;

/**
 * =====================================================================
 * 商品网页
 * =====================================================================
 */
public class WebViewFragment extends ActivityBridgeFragment {
    private WebView webView;

    private View refreshButton;

    private CustomChromeClient chromeClient;
    private PageWebViewClient webViewClient;
    /**
     * Non-null only while a full-screen custom view is shown; it guards both against a second show
     * and against a hide with nothing shown.
     */
    private View customView;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    String currentUrl;

    String debugUrl = "http://192.168.1.139:22222/v3/html";
    String adUrl = "http://s.shop.example/static/html/publicity_ad.html";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_class, container, false);
        webView = (WebView) view.findViewById(R.id.web_view);
        customViewContainer = (FrameLayout) view.findViewById(R.id.customViewContainer);
        refreshButton = view.findViewById(R.id.actionbar_refresh);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        if (!TextUtils.isEmpty(adUrl)) {
            // The load starts before the clients and settings below are attached.
            webView.loadUrl(adUrl);
        }

        webViewClient = new PageWebViewClient();
        chromeClient = new CustomChromeClient();

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {

            }
        });
        // Replaces the listener set just above, so ViewDownloadListener handles every download.
        webView.setDownloadListener(new ViewDownloadListener());


        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Pages are always fetched from the network rather than the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSaveFormData(true);

        webView.getSettings().setLoadWithOverviewMode(true); //缩小至屏幕大小
        webView.getSettings().setUseWideViewPort(true);

        // Replaces the default user agent with "evtaTia/" followed by the app's version name.
        webView.getSettings().setUserAgentString("evtaTia/" + ToastUtils.getVersionName());
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause and onResume exist only from API 11; the null check covers calls made
        // before onCreateView has run.
        if (webView != null && Build.VERSION.SDK_INT >= 11) webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null && Build.VERSION.SDK_INT >= 11) webView.onResume();
    }

    private class ViewDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimeType, long contentLength) {
            // Hands the download URL to whichever app handles ACTION_VIEW for it; nothing is
            // downloaded inside the WebView.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }


    }

    class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Because true is returned at the end, the WebView never navigates by itself, and each
            // branch decides what happens.
            if (url.startsWith("js-shop://banner?pic=")) {
                try {
                    url.substring("js-shop//banner?pic=".length());

                    // Takes the pic query parameter, drops "=" and turns spaces back into "+",
                    // since query decoding turns a "+" in Base64 text into a space.
                    String s = Uri.parse(url).getQueryParameter("pic").replace("=", "").replace(" ", "+").replaceAll(" ", "+");

                    // The decoding chain runs Base64 to bytes, then bytes to a string in the
                    // platform charset, then URL-decoding as UTF-8 to reach the JSON.
                    byte[] decoded = android.util.Base64.decode(s, android.util.Base64.DEFAULT);
                    String json = URLDecoder.decode(new String(decoded), "UTF-8");
                    LogUtil.logError(s);

                    if (TextUtils.isEmpty(json) == false) {
                        LogUtil.logError(json);

                        Type t = new TypeToken<PicHot>() {
                        }.getType();
                        PicHot picHot = new Gson().fromJson(json, t);

                        // DisplayUtils may return no intent for this PicHot, and in that case
                        // nothing opens.
                        Intent intent = DisplayUtils.getPicHotIntent(getContext(), picHot);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a missing pic parameter, bad Base64 or bad JSON, is
                    // printed and the link is dropped.
                    e.printStackTrace();
                }
            } else if (url.startsWith("tmast:")) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.showToast("应用没有安装");
                }
            } else if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent i = createEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.showToast("应用没有安装");
                }
                // The page reloads after the mail intent, whether or not an app accepted it.
                view.reload();
            } else {
                // Plain links are recorded in currentUrl and loaded in this same WebView.
                currentUrl = url;
                view.loadUrl(currentUrl);
            }
            return true;
        }
    }

    private Intent createEmailIntent(String address, String subject, String body, String cc) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL expects an array, so the single address is wrapped; the message/rfc822 type
        // marks the intent as an email message.
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        i.putExtra(Intent.EXTRA_TEXT, body);
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_CC, cc);
        i.setType("message/rfc822");
        return i;
    }

    class CustomChromeClient extends WebChromeClient {
        private View videoProgressView;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show while one is active is refused at once by telling its callback the
            // view is hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            // Hides the WebView and shows the container so the custom view takes its place.
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first use and reused afterwards.
            if (videoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                videoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return videoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (customView == null)
                return;
            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);
            customView.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            // The callback is told only after the view is removed, and customView is cleared last
            // so the next show is accepted.
            customViewCallback.onCustomViewHidden();
            customView = null;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
            }
        }

    }

}
