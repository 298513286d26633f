/*
 * Wires the welcome screen's buttons and runs third-party sign-in through WeChat, QQ and Sina
 * Weibo, passing each provider's credentials to Api.loginThird. The constructor finds the views,
 * makes this object their click listener and builds the three SDK clients. onClick starts a flow,
 * records its provider in loginType and shows the shared loadingDialog. The host activity must
 * forward onActivityResult to handleActivityResult, which routes the result to the SDK that
 * matches loginType. Each successful authorization ends in loginHandler, which hands the server
 * reply to DataLogin.onLogin.
 */
package me.evtatia.app.ui.activity.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calmetro.evtatia.R;
import com.sina.weibo.sdk.a.b_2;
import com.sina.weibo.sdk.a.c_2;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import fileselector.files.AccessChecker;

import me.evtatia.app.helper.config.QqHelper;
import me.evtatia.app.helper.config.WeiboHelper;
import me.evtatia.app.helper.config.WeChatHelper;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.ui.activity.EvtaTiaActivity;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.MessageObj;

import org.json.JSONObject;

/**
 * One instance serves as the single click listener for all six buttons, so onClick tells them
 * apart by comparing the clicked view with the stored ones.
 */
public class ThirdPartyLoginHelper implements View.OnClickListener {

	private Activity activity;
	private View rootView;
	private View wxLoginView;
	private View qqLoginView;
	private View sinaLoginView;
	private View cellphoneLoginView;
	private View registView;
	private View youkeView;
	private EditText debugEditText;

	private IWXAPI wxApi;
	private Tencent tencentApi;
	private com.sina.weibo.sdk.a.a.a_2 sinaSsoHandler;

	/** 0:默认，1：QQ，2：新浪微博，3：微信 */
	private int loginType = 0;
	/**
	 * All three flows share this one dialog, and the listeners and loginHandler close it, so a
	 * flow started while another is pending reuses the same spinner.
	 */
	public LoadingDialog loadingDialog;

	public ThirdPartyLoginHelper(Activity activity) {
		this.activity = activity;
		// The content view's background depends on AccessChecker.isAllowed(): splash when it is
		// true, splash_bangtabs when it is false.
		this.rootView = activity.findViewById(R.id.content);
		((View) rootView).setBackgroundResource(AccessChecker
				.isAllowed() ? R.drawable.splash
				: R.drawable.splash_bangtabs);
		this.wxLoginView = activity.findViewById(R.id.wx);
		this.qqLoginView = activity.findViewById(R.id.qq);
		this.sinaLoginView = activity.findViewById(R.id.sina);
		this.cellphoneLoginView = activity.findViewById(R.id.login);
		this.registView = activity.findViewById(R.id.regist);
		this.youkeView = activity.findViewById(R.id.youke);
		this.debugEditText = (EditText) activity.findViewById(R.id.ed_debug);
		loadingDialog = new LoadingDialog(activity, true);

		this.wxLoginView.setOnClickListener(this);
		this.qqLoginView.setOnClickListener(this);
		this.sinaLoginView.setOnClickListener(this);
		this.cellphoneLoginView.setOnClickListener(this);
		this.registView.setOnClickListener(this);
		this.youkeView.setOnClickListener(this);

		// 注册第三方登录
		wxApi = WXAPIFactory.createWXAPI(activity, WeChatHelper.getAppId());
		// registerApp runs, and the WeChat button is made visible, only when the WeChat app is
		// installed; the constructor never hides the button otherwise.
		if (wxApi != null && wxApi.isWXAppInstalled()) {
			wxApi.registerApp(WeChatHelper.getAppId());
			wxLoginView.setVisibility(View.VISIBLE);
		}
		// The SSO handler wraps a com.sina.weibo.sdk.a.a_2 built from the Weibo app key, the
		// redirect URL string and an empty string; handleActivityResult later feeds activity
		// results into it.
		sinaSsoHandler = new com.sina.weibo.sdk.a.a.a_2(
				activity,
				new com.sina.weibo.sdk.a.a_2(activity, WeiboHelper.getAppKey(),
						"https://api.weibo.com/oauth2/default.html", ""));
		if (sinaSsoHandler == null) {
			sinaLoginView.setVisibility(View.GONE);
		}
		tencentApi = Tencent.createInstance(QqHelper.getAppId(),
				activity.getApplicationContext());
		// The QQ button is hidden when Tencent.createInstance returns null.
		if (tencentApi == null) {
			qqLoginView.setVisibility(View.GONE);
		}

		// The root view becomes visible only after every button and SDK client has been set up.
		this.rootView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View target) {
		if (target.equals(wxLoginView)) {
			// The WeChat waiting flag and loginType 3 are set before the request is sent, so that
			// dismissWxLoading and the timer below recognise this flow.
			WeChatHelper.setWaitingResult(true);
			loginType = 3;
			loadingDialog.show();
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "evtatia_auth";
			wxApi.sendReq(req);
			MobclickAgent.onEvent(activity, "third_login", "wx");
			// This is a timeout: after 10000 ms the spinner closes only if it is still showing and
			// loginType is still 3. If the user has switched to QQ (1) or Weibo (2) by then, that
			// flow's spinner is left alone.
			activity.getWindow().getDecorView().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (loadingDialog != null
									&& loadingDialog.isShowing()
									&& loginType == 3) {
								loadingDialog.dismiss();
							}
						}
					}, 10000);
		} else if (target.equals(qqLoginView)) {
			loginType = 1;
			// Any spinner already showing is closed before it is shown again; tencentApi.login
			// reports to qqAuthListener, and handleActivityResult also forwards results there
			// while loginType is 1.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog.show();
			tencentApi.login(activity, "get_simple_userinfo", qqAuthListener);
			MobclickAgent.onEvent(activity, "third_login", "qq");
		} else if (target.equals(sinaLoginView)) {
			loginType = 2;
			loadingDialog.show();
			// The listener goes into the SSO handler, and handleActivityResult feeds that same
			// handler only while loginType is 2.
			sinaSsoHandler.a(sinaAuthListener);
			MobclickAgent.onEvent(activity, "third_login", "sina");
		} else if (target.equals(cellphoneLoginView)) {
			MobclickAgent.onEvent(activity, "third_login", "cellphone");
			// Phone login and registration open their own activities and keep this one alive.
			activity.startActivity(new Intent(activity, AccountActivity.class));
		} else if (target.equals(registView)) {
			activity.startActivity(new Intent(activity, RegistActivity.class));
		} else if (target.equals(youkeView)) {
			// Visitor entry opens EvtaTiaActivity and finishes the welcome activity, so pressing
			// back does not return here.
			activity.startActivity(EvtaTiaActivity.createIntent(activity));
			activity.finish();
		}
	}

	/**
	 * The spinner closes only when the last flow started was WeChat (loginType 3), so a QQ or
	 * Weibo spinner stays open.
	 */
	public void dismissWxLoading() {
		if (loginType == 3 && loadingDialog != null
				&& loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * a(Bundle) parses the bundle through b_2.a and then either starts the server login or reports
	 * failure; a(error) and a() show an error toast or a cancel toast. Every path except the
	 * server login closes the spinner.
	 */
	private c_2 sinaAuthListener = new c_2() {

		@Override
		public void a(Bundle bundle) {
			b_2 tokenInfo = b_2.a(bundle);
			if (tokenInfo.a()) {
				// The spinner stays open with new text while loginThird runs, and loginHandler
				// decides when it closes.
				loadingDialog.setMessage("正在登录...");
				Api.getInstance().loginThird("sina", tokenInfo.b(),
						tokenInfo.c(),
						new MessageObj(loginHandler, 0, 0, true, null));
			} else {
				// The failure text adds the bundle's "code" value directly: code "5" gives
				// 授权失败error code:5, and no code gives just 授权失败. In that second case the analytics
				// event id becomes "third_loginFailed:null".
				String code = bundle.getString("code");
				String tip = "授权失败"
						+ (!TextUtils.isEmpty(code) ? ("error code:" + code)
								: "");
				EvtaTiaUtils.toast(activity, tip);
				loadingDialog.dismiss();
				MobclickAgent.onEvent(activity, "third_loginFailed:" + code);
			}
		}

		@Override
		public void a(com.sina.weibo.sdk.c.c_2 error) {
			EvtaTiaUtils.toast(activity, "授权异常:" + error.toString());
			loadingDialog.dismiss();
			MobclickAgent.onEvent(activity,
					"third_loginFailed:" + error.toString());
		}

		@Override
		public void a() {
			EvtaTiaUtils.toast(activity, "授权取消");
			loadingDialog.dismiss();
		}
	};

	/**
	 * A result reaches only the SDK that matches loginType, so after a QQ click a Weibo result is
	 * ignored, and loginType 0 or 3 forwards nothing.
	 */
	public void handleActivityResult(int requestCode, int responseCode,
			Intent intent) {
		// sso授权回调
		if (sinaSsoHandler != null && loginType == 2) {
			sinaSsoHandler.a(requestCode, responseCode, intent);
		}
		if (tencentApi != null && loginType == 1) {
			Tencent.onActivityResultData(requestCode, responseCode, intent,
					qqAuthListener);
		}
	}

	/**
	 * onComplete reads openid and access_token with optString, so a missing key is sent to
	 * loginThird as an empty string.
	 */
	private IUiListener qqAuthListener = new IUiListener() {

		@Override
		public void onComplete(Object response) {
			if (response instanceof JSONObject) {
				loadingDialog.setMessage("正在登录...");
				JSONObject jsonObject = (JSONObject) response;
				String openid = jsonObject.optString("openid");
				String access_token = jsonObject.optString("access_token");
				Api.getInstance().loginThird("qq", openid, access_token,
						new MessageObj(loginHandler, 0, 0, true, null));
			} else {
				EvtaTiaUtils.toast(activity, "获取授权信息失败");
			}
		}

		@Override
		public void onError(UiError arg0) {
			loadingDialog.dismiss();
			EvtaTiaUtils.toast(activity, "登录失败");
			MobclickAgent.onEvent(activity,
					"third_loginFailed");
		}

		@Override
		public void onCancel() {
			EvtaTiaUtils.toast(activity, "授权取消");
			loadingDialog.dismiss();
		}
	};

	/**
	 * Every loginThird reply arrives here. The outcome of Api.isHttpResponseSuccess goes to
	 * DataLogin.onLogin together with the dialog, and when onLogin returns false the spinner is
	 * closed here. The no-argument Handler binds to the looper of the thread that builds this
	 * helper.
	 */
	private Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!DataLogin.onLogin(activity, loadingDialog,
					Api.isHttpResponseSuccess(activity, DataLogin.class, msg))) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		}
	};
}
