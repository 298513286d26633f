// Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app behind it (not served by any
// registry). WeChat counts as installed. A SendAuth.Req from a registered app is answered as for a
// user who accepts: a one-time code naming this device's openid for the app id (kept in
// preferences), openid.nonce, which the stand-in server's open API exchanges; WeChat starts the app's
// entry screen <package>.wxapi.WXEntryActivity with the SendAuth.Resp, which handleIntent hands to
// the screen's IWXAPIEventHandler, as the SDK does. Other requests are not answered.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private String registeredAppId;

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (registeredAppId == null || !(req instanceof SendAuth.Req)) return false;
                SharedPreferences prefs = context.getSharedPreferences("wechat_standin", Context.MODE_PRIVATE);
                String openId = prefs.getString("openid_" + registeredAppId, null);
                if (openId == null) {
                    openId = "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 27);
                    prefs.edit().putString("openid_" + registeredAppId, openId).apply();
                }
                String pkg = context.getPackageName();
                context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                        .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
                        .putExtra(EXTRA_CODE, openId + "." + UUID.randomUUID().toString().replace("-", ""))
                        .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Only SendAuth answers are recognised, so onReq is never called here. WeChat's
                // SDK also hands WeChat's own requests and other response types to the handler.
                if (intent == null || !intent.hasExtra(EXTRA_CODE)) return false;
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
