package me.evtatia.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.activity.base.BaseActivity;

/**
 * Shows the page named by the "url" extra, with the "title" extra used as the action bar title.
 */
public class WebPageWorkDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private String url;
	private String title;

	private WebView webView;
	private EditText commentEdit;
	private Button sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_page_work_detail);

		Intent data = getIntent();
		url = data.getStringExtra("url");
		title = data.getStringExtra("title");

		// Runs after the extras are read, because initViews puts the title in the action bar.
		initViews();

		commentEdit = (EditText) findViewById(R.id.comment_edit);
		sendButton = (Button) findViewById(R.id.send_btn);
		webView = (WebView) findViewById(R.id.web_view);

		webView.setWebViewClient(new WebPageViewClient(this));
		webView.setWebChromeClient(new WebPageChromeClient(this));
		webView.loadUrl(url);

	}

	@Override
	protected void initViews() {
		super.initViews();
		titleView.setText(title);

		// The back area gets CloseClickListener, not this activity, so the leftContainer
		// branch of onClick is only reached if something else routes that click here.
		leftContainer
				.setOnClickListener(new CloseClickListener(
						WebPageWorkDetailActivity.this));
	}

	@Override
	public void onClick(View v) {
		// sendButton never has this listener set in the shown code, so this branch only runs if
		// the layout or another class wires it.
		if (v == leftContainer) {
			finish();
		} else if (v == sendButton) {
			sendComment();
		}
	}

	private void sendComment() {

	}

	/** Links open inside the page's own view. */
	static class WebPageViewClient extends WebViewClient {
		final WebPageWorkDetailActivity activity;

		WebPageViewClient(WebPageWorkDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/** A page title fills the action bar when the screen was opened without one. */
	static class WebPageChromeClient extends WebChromeClient {
		final WebPageWorkDetailActivity activity;

		WebPageChromeClient(WebPageWorkDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (activity.title == null && activity.titleView != null) {
				activity.titleView.setText(title);
			}
		}
	}

	/** The back area closes the screen. */
	static class CloseClickListener implements View.OnClickListener {
		final WebPageWorkDetailActivity activity;

		CloseClickListener(WebPageWorkDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
