package me.evtatia.app.helper.config;

/** The backend's reply to the WeChat user lookup; the nickname comes in "token". */
public class TokenResult {

    private String token;

    public String getToken() {
        return token;
    }
}
