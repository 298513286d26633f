package me.evtatia.app.helper.config;

/** WeChat's OAuth token reply. */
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
