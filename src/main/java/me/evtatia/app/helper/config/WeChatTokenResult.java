/*
 * Gson target. The field names match the reply's JSON keys, so renaming them would leave the
 * getters returning null.
 */
package me.evtatia.app.helper.config;

/**
 * The WeChat access-token reply (sns/oauth2/access_token).
 */
public class WeChatTokenResult {

    private String access_token;
    private String openid;

    public String getAccessToken() {
        return access_token;
    }

    public String getOpenId() {
        return openid;
    }
}
