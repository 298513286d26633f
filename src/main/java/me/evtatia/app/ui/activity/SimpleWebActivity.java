/*
 * Activity that shows one web page in a WebView, taking the address, title and an ad flag from
 * intent extras. A chrome client feeds a progress bar and hides it at 100 percent. The hardware
 * back key goes through the back button, so both share one exit path: when the page came from an
 * ad and a splash screen is current, that screen advances first, then this activity finishes. The
 * other button reloads the page.
 */
package me.evtatia.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.activity.base.BaseUmengActivity;

public class SimpleWebActivity extends BaseUmengActivity implements
		View.OnClickListener {
	private View backButton;
	private View refreshButton;
	private WebView webView;
	private TextView titleView;
	private String url;
	private boolean fromAd;
	private String adIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_web);

		backButton = findViewById(R.id.actionbar_back);
		refreshButton = findViewById(R.id.actionbar_refresh);
		titleView = (TextView) findViewById(R.id.title);
		webView = (WebView) findViewById(R.id.web_view);
		webView.setWebViewClient(viewClient);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);

		url = getIntent().getStringExtra("Url");
		
		webView.loadUrl(url);
		
		adIds = getIntent().getStringExtra("aids");
		titleView.setText(getIntent().getStringExtra("Title"));
		fromAd = getIntent().getBooleanExtra("isFromAd", false);

		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new WebViewClient());
		
		// 打开页面时， 自适应屏幕
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);
	}
	
	private WebChromeClient chromeClient = new WebChromeClient(){
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// progressBar is assigned in onCreate before the page can report progress, so it is
			// set when this callback runs.
			progressBar.setProgress(newProgress);
			if(newProgress == 100){
				progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	};
	ProgressBar progressBar;
	private WebViewClient viewClient = new WebViewClient(){
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			view.loadDataWithBaseURL(null, "页面加载失败，请稍候重试", "text/html", "utf-8", null);
		}
	};

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			// 判断是否是广告界面
			if (fromAd && SplashActivity.current != null) {
				SplashActivity.current.goToNextScreen();
			}
			finish();
		} else {
			// Any click that is not on the back button is treated as a refresh; only these two
			// views register this listener.
			webView.reload();
		}
	}

	@Override
	public void onBackPressed() {
		// Routing the hardware back key through the button keeps the ad-splash handling on both
		// exit paths.
		backButton.performClick();
	}
}
