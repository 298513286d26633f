/*
 * Hosts the login screen and hands the login flow to ThirdPartyLoginHelper, passing activity
 * results and stop events on to it. A static instance is set in onCreate and cleared on back press
 * and on destroy, and it lets finishWithResult close the screen from elsewhere with a result code.
 */
package me.evtatia.app.ui.activity.welcome;

import android.content.Intent;
import android.os.Bundle;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.activity.base.BaseFragmentActivity;

public class LoginActivity extends BaseFragmentActivity {

	private ThirdPartyLoginHelper loginFlow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		clearFocusOnTouch = true;
		instance = this;
		loginFlow = new ThirdPartyLoginHelper(this);
	}

	public static LoginActivity instance;

	/**
	 * Does nothing when no instance is live, for example after the screen was destroyed or backed
	 * out of.
	 */
	public static void finishWithResult(int result) {
		if (LoginActivity.instance != null) {
			LoginActivity.instance.setResult(result);
			LoginActivity.instance.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (loginFlow != null) {
			loginFlow.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStop() {
		if (loginFlow != null)
			loginFlow.dismissWxLoading();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		LoginActivity.this.finish();
		// Clears the static reference right away, before onDestroy runs, so finishWithResult no
		// longer targets this instance.
		LoginActivity.instance = null;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

}
