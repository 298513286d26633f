/*
 * Lets a signed-in user bind or unbind Sina Weibo, QQ and WeChat accounts from three checkboxes. A
 * click starts that platform's authorization, and its callbacks fetch the third-party nickname and
 * id and hand them to bindAccount, which posts them to the server. A successful post reloads the
 * user profile, copies the bound names into the stored login and redraws the checkboxes, whose
 * state comes from whether each name is empty. pendingPlatform records the last platform clicked
 * so QQ results are routed only while QQ is pending.
 */
package me.evtatia.app.ui.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.calmetro.evtatia.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.a.a.a_2;
import com.sina.weibo.sdk.a.b_2;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Type;
import java.util.Map;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.StringValidator;
import me.evtatia.app.helper.config.AuthCallback;
import me.evtatia.app.helper.config.JsonUiListener;
import me.evtatia.app.helper.config.QqHelper;
import me.evtatia.app.helper.config.TokenResult;
import me.evtatia.app.helper.config.WeChatHelper;
import me.evtatia.app.helper.config.WeChatTokenResult;
import me.evtatia.app.helper.config.WeiboHelper;
import me.evtatia.app.helper.config.WeiboUserInfoRequest;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.model.UserProfile;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.utils.StringUtil;

public class SettingAccountBoundActivity extends BaseActivity implements View.OnClickListener, AuthCallback {

	private CheckBox sinaCheckBox;
	private CheckBox qqCheckBox;
	private CheckBox weixinCheckBox;
	private TextView accountInfoText;
	/**
	 * Platform of the last checkbox clicked: 0 Sina, 1 QQ, 2 WeChat, -1 none yet; only the QQ
	 * value is read, in onActivityResult.
	 */
	private int pendingPlatform = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_bound);
		// Created before the views are bound so onActivityResult can pass Weibo results to it.
		weiboSsoHandler = WeiboHelper.createSsoHandler(this);
		initBindingViews();
	}

	private void initBindingViews() {
		sinaCheckBox = (CheckBox) findViewById(R.id.sina_bound_btn);
		qqCheckBox = (CheckBox) findViewById(R.id.qq_bound_btn);
		weixinCheckBox = (CheckBox) findViewById(R.id.weixin_bound_btn);
		accountInfoText = (TextView) findViewById(R.id.login_account_info);

		findViewById(R.id.actionbar_back).setOnClickListener(this);
		sinaCheckBox.setOnClickListener(this);
		qqCheckBox.setOnClickListener(this);
		weixinCheckBox.setOnClickListener(this);

		DataLogin login = EvtaTiaApplication.getInstance().getLogin();
		// Only a login platform of "tel" is reported as the app's own login; any other value as a
		// third-party login.
		accountInfoText.setText("tel".equals(login.getPlatform()) ? "您正在使用自有平台登录" : "您正在使用第三方登录");
		refreshBindingState();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_back) {
			finish();
		} else {
			DataLogin login = EvtaTiaApplication.getInstance().getLogin();
			boolean isSinaBound = !TextUtils.isEmpty(login.getSina_name());
			boolean isQQBound = !TextUtils.isEmpty(login.getQq_name());
			boolean isWeiXinBound = !TextUtils.isEmpty(login.getWeixin_name());
			int totalCount = 0;
			totalCount += isSinaBound ? 1 : 0;
			totalCount += isQQBound ? 1 : 0;
			totalCount += isWeiXinBound ? 1 : 0;
			if (v == sinaCheckBox) {
				pendingPlatform = 0;
				// A click toggles the box, so it is put back to the stored state at once (checked
				// means not bound); only a completed bind or unbind changes it later, through
				// refreshBindingState.
				sinaCheckBox.setChecked(!isSinaBound);
				sinaCheckBox.setText(isSinaBound ? "解绑" : "绑定");
				// Refuses to unbind the only bound account of a third-party login: signed in
				// through Sina with just Sina bound gives a count of 1 and shows the toast, but
				// with QQ also bound the count is 2 and authorization starts. Binding and
				// unbinding both pass through authorization first.
				if (totalCount == 1 && !"tel".equals(login.getPlatform()) && isSinaBound) {
					Toast.makeText(getApplicationContext(), "当前新浪账号登录，不能解绑", Toast.LENGTH_SHORT).show();
				} else {
					startSinaLogin();
				}
			} else if (v == qqCheckBox) {
				pendingPlatform = 1;
				qqCheckBox.setChecked(!isQQBound);
				qqCheckBox.setText(isQQBound ? "解绑" : "绑定");
				if (totalCount == 1 && !"tel".equals(login.getPlatform()) && isQQBound) {
					Toast.makeText(getApplicationContext(), "当前QQ账号登录，不能解绑", Toast.LENGTH_SHORT).show();
				} else {
					QqHelper.getInstance().login(this, qqAuthListener);
				}
			} else if (v == weixinCheckBox) {
				pendingPlatform = 2;
				weixinCheckBox.setChecked(!isWeiXinBound);
				weixinCheckBox.setText(isWeiXinBound ? "解绑" : "绑定");
				if (totalCount == 1 && !"tel".equals(login.getPlatform()) && isWeiXinBound) {
					Toast.makeText(getApplicationContext(), "当前微信账号登录，不能解绑", Toast.LENGTH_SHORT).show();
				} else {
					WeChatHelper.login(new AuthCallback() {

						@Override
						public void onResult(Object obj) {
							WeChatTokenResult wechatToken = (WeChatTokenResult) obj;
							loadWeixinUserInfo(wechatToken.getAccessToken(), wechatToken.getOpenId());
						}
					});
				}
			}
		}
	}

	// ***************SINA
	private a_2 weiboSsoHandler;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Weibo SSO results are always forwarded; QQ results only when a QQ click is pending and
		// the Tencent instance exists.
		if (weiboSsoHandler != null) {
			weiboSsoHandler.a(requestCode, resultCode, data);
		}
		if (QqHelper.getInstance().getTencent() != null) {
			if (pendingPlatform == 1) {
				Tencent.onActivityResultData(requestCode, resultCode, data, qqAuthListener);
			}
		}
	}

	@Override
	public void onResult(Object obj) {
		// Authorization objects of type b_2 are ignored here; any other result just redraws the
		// checkboxes from the stored login.
		if (obj instanceof b_2) {
			// 新浪授权结果不在此处理
		} else {
			refreshBindingState();
		}
	}

	private JsonUiListener qqProfileListener = new JsonUiListener() {

		@Override
		protected void onParsed(String token, Map<String, Object> map) {
			String nickName = StringValidator.toSafeString(map.get("nickname"));
			// Reuses the openid saved by qqAuthListener, so this profile callback relies on the
			// auth callback having run first.
			String unionID = qqOpenId;
			// bind is "1" when QQ is not yet bound and "0" when it is, so the same click either
			// binds or unbinds.
			String useBinded = TextUtils.isEmpty(EvtaTiaApplication.getInstance().getLogin().getQq_name()) ? "1"
					: "0";
			bindAccount(nickName, unionID, useBinded, "qq");
		}
	};

	private String qqOpenId;

	private JsonUiListener qqAuthListener = new JsonUiListener() {

		@Override
		protected void onParsed(String token, Map<String, Object> map) {
			String openID = StringValidator.toSafeString(map.get("openid"));
			qqOpenId = openID;
			String access_token = StringValidator.toSafeString(map.get("access_token"));
			// expires_in is read as a Double and rounded to a whole number, e.g. 7776000.0 to
			// 7776000, before it goes to fetchUserInfo.
			Double expiresIn = (Double) map.get("expires_in");
			QqHelper.getInstance().fetchUserInfo(openID, access_token,
					StringValidator.toSafeString(Math.round(expiresIn)), qqProfileListener);
		}
	};

	/**
	 * Posts platform, openid, nickname and the bind flag to completeProfile; on result 1 it sets
	 * RESULT_OK and reloads the profile, otherwise it toasts the server's description when a
	 * response was parsed.
	 */
	private void bindAccount(String nickName, String unionID, String useBinded, String platform) {
		FormEncodingBuilder params = new FormEncodingBuilder();
		params.add("platform", platform).add("openid", unionID).add("nickname", nickName)
				.add("bind", useBinded);
		Api.getInstance().completeProfile(params.build(), MessageObj.obtain(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				APIData data = Api.isHttpResponseSuccess(new TypeToken<APIData>() {
				}.getType(), msg);
				if (data != null && data.result == 1) { // resultCode = 1成功
					setResult(RESULT_OK);
					refreshUserProfile();
				} else {
					if (data != null) {
						Toast.makeText(getApplicationContext(), data.getDesc(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, 1, 1));
	}

	/**
	 * Fetches the user's home profile and, on arg1 1 with a parsed profile, copies the three bound
	 * names into the stored login, saves it to the database and redraws the checkboxes; other
	 * responses change nothing.
	 */
	private void refreshUserProfile() {
		final DataLogin login = EvtaTiaApplication.getInstance().getLogin();
		Api.getInstance().requestUserHome(false, EvtaTiaApplication.getInstance().getLogin().getUid(),
				MessageObj.obtain(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.arg1) {
						case 1:
							UserProfile user = Api.isHttpResponseSuccess(SettingAccountBoundActivity.this.getApplicationContext(),
									UserProfile.class, msg);
							if (user == null) {
								break;
							}
							login.setQq_name(user.getQq_name());
							login.setWeixin_name(user.getWeixin_name());
							login.setSina_name(user.getSina_name());
							login.insert(EvtaTiaApplication.getInstance().getDatabase());
							refreshBindingState();
							break;
						default:
							break;
						}
					}
				}, 1, 0));
	}

	private void refreshBindingState() {
		DataLogin login = EvtaTiaApplication.getInstance().getLogin();
		boolean isQQBound = !TextUtils.isEmpty(login.getQq_name());
		boolean isSinaBound = !TextUtils.isEmpty(login.getSina_name());
		boolean isWeiXinBound = !TextUtils.isEmpty(login.getWeixin_name());

		// Checked means not bound, with the label "解绑" (unbind) on bound accounts and "绑定" (bind)
		// on the others.
		sinaCheckBox.setChecked(!isSinaBound);
		sinaCheckBox.setText(isSinaBound ? "解绑" : "绑定");
		qqCheckBox.setChecked(!isQQBound);
		qqCheckBox.setText(isQQBound ? "解绑" : "绑定");
		weixinCheckBox.setChecked(!isWeiXinBound);
		weixinCheckBox.setText(isWeiXinBound ? "解绑" : "绑定");
	}

	private void startSinaLogin() {
		WeiboHelper.authorize(weiboSsoHandler, new AuthCallback() {
			@Override
			public void onResult(final Object obj) {
				loadSinaUserInfo((b_2) obj);
			}
		});
	}

	public void loadSinaUserInfo(final b_2 value) {
		// Nothing happens when the token or its b() value is null or empty; b() serves as the
		// numeric id for the info request and as the openid sent to bindAccount.
		if (value != null && !StringUtil.isEmpty(value.b())) {
			WeiboUserInfoRequest infoRequest = new WeiboUserInfoRequest(this, WeiboHelper.getAppKey(), value);
			infoRequest.requestUserInfo(Long.parseLong(value.b()), new com.sina.weibo.sdk.net.d_2() {
				@Override
				public void a(com.sina.weibo.sdk.c.c_2 exception) {
				}

				@Override
				public void a(String response) {
					Type type = new TypeToken<Map<String, Object>>() {
					}.getType();

					Map<String, Object> maps = new Gson().fromJson(response, type);
					String nickName = (String) maps.get("name");
					String unionID = value.b();
					String useBinded = TextUtils.isEmpty(EvtaTiaApplication.getInstance().getLogin().getSina_name()) ? "1"
							: "0";
					bindAccount(nickName, unionID, useBinded, "sina");
				}
			});
		}

	}

	private void loadWeixinUserInfo(final String accessToken, final String openId) {
		Api.getInstance().getWeixinUserInfo(accessToken, openId, MessageObj.obtain(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				// Only arg1 1 is handled: the response JSON is parsed as TokenResult for the
				// nickname, and the openid from the WeChat login is used as the id.
				case 1:
					String result = ((MessageObj.Msg) msg.obj).result;
					TokenResult tokenResult = new Gson().fromJson(result, TokenResult.class);
					String unionID = openId;
					String nickName = tokenResult.getNickname();
					String useBinded = TextUtils.isEmpty(EvtaTiaApplication.getInstance().getLogin().getWeixin_name()) ? "1"
							: "0";
					bindAccount(nickName, unionID, useBinded, "weixin");
					break;
				default:
					break;
				}
			}
		}, 1, 1));

	}
}
