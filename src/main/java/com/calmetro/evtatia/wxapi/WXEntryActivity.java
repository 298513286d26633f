/*
 * Handles WeChat's callback inside the app. onCreate passes the launching intent to the WeChat
 * API, which then calls onReq or onResp. onResp trades the sign-in code for a token through Api
 * and passes it to WeChatHelper.deliverToken, with this activity as the fallback AuthCallback.
 * When this activity is the receiver chosen, onResult keeps it open until the third-party login
 * reply arrives. Otherwise it closes as soon as the token reply is handled.
 */
package com.calmetro.evtatia.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import me.evtatia.app.helper.config.AuthCallback;
import me.evtatia.app.helper.config.WeChatHelper;
import me.evtatia.app.helper.config.WeChatTokenResult;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.net.Api;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.MessageObj;

/**
 * WeChat's answer to a sign-in: WeChat starts this screen with a SendAuth.Resp, whose code is
 * exchanged (sns/oauth2/access_token) for a token that goes to the one waiting: the callback of
 * WeChatHelper.login (binding), or the login screen's sign-in, which posts it as a third-party
 * login (platform weixin) and goes on as every login does.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, AuthCallback {

	/**
	 * Set by onResult before the login request goes out, so the token handler does not finish the
	 * activity while loginThird's reply is still pending. It stays false when the token went to a
	 * WeChatHelper.login callback.
	 */
	private boolean signingIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent returns false when the intent carries nothing to dispatch. The screen then
		// closes at once, since no onReq or onResp will follow.
		if (!WXAPIFactory.createWXAPI(this, WeChatHelper.getAppId()).handleIntent(getIntent(), this))
			finish();
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Cancelled, denied or non-sign-in answers clear the pending wait, so a later request
		// starts fresh.
		if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
			WeChatHelper.setWaitingResult(false);
			finish();
			return;
		}
		Api.getInstance().getWeixinAccessToken(WeChatHelper.getAppId(), WeChatHelper.getAppSecret(),
				((SendAuth.Resp) resp).code, MessageObj.obtain(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Only a reply with what 1 is parsed. Any other reply leaves token null
						// and takes the failure branch, as does a reply without access_token.
						WeChatTokenResult token = msg.what == 1
								? new Gson().fromJson(((MessageObj.Msg) msg.obj).result, WeChatTokenResult.class) : null;
						if (token == null || token.getAccessToken() == null) {
							WeChatHelper.setWaitingResult(false);
							EvtaTiaUtils.toast(WXEntryActivity.this, "授权失败");
						} else {
							WeChatHelper.deliverToken(token, WXEntryActivity.this);
						}
						// deliverToken calls onResult synchronously. A login-screen sign-in has
						// therefore already set signingIn here, and the loginThird handler closes
						// the screen later. A binding callback leaves it false, so the screen
						// closes here.
						if (!signingIn) finish();
					}
				}, 0, 0));
	}

	/** The login screen's sign-in with the token. */
	@Override
	public void onResult(Object obj) {
		signingIn = true;
		WeChatTokenResult token = (WeChatTokenResult) obj;
		Api.getInstance().loginThird("weixin", token.getOpenId(), token.getAccessToken(), new MessageObj(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DataLogin.onLogin(WXEntryActivity.this, null,
						Api.isHttpResponseSuccess(WXEntryActivity.this, DataLogin.class, msg));
				finish();
			}
		}, 0, 0, true, null));
	}
}
