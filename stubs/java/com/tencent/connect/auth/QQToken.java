// Stand-in for the QQ connect SDK's QQToken (not served by any registry): the app id with the
// signed-in user's openid and access token.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        // The expiresIn argument is ignored here, while the QQ SDK's token turns it into an expiry
        // time.
        this.accessToken = accessToken;
    }
}
