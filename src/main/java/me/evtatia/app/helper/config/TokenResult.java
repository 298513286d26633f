/*
 * Gson target. Only nickname has a getter, while openid is filled but not exposed.
 */
package me.evtatia.app.helper.config;

/**
 * The WeChat user-info reply (sns/userinfo) as far as the binding screen reads it.
 */
public class TokenResult {

    private String openid;
    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
