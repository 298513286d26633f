// Stand-in for the Weibo SDK's access token (Oauth2AccessToken; called by its obfuscated name
// com.sina.weibo.sdk.a.b_2, with a(Bundle) = parse, a() = is valid, b() = uid, c() = token).
// Not served by any registry.
package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

public class b_2 {
    private final String uid;
    private final String token;
    private final long expiresAt;

    b_2(String uid, String token, long expiresAt) {
        this.uid = uid;
        this.token = token;
        this.expiresAt = expiresAt;
    }

    public static b_2 a(Bundle values) {
        if (values == null) return null;
        long expiresIn = 0;
        try {
            expiresIn = Long.parseLong(values.getString("expires_in", "0"));
        } catch (NumberFormatException ignored) {
        }
        return new b_2(values.getString("uid"), values.getString("access_token"),
                expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0);
    }

    /** Valid: has a token that has not expired. */
    public boolean a() {
        return !TextUtils.isEmpty(token) && expiresAt > System.currentTimeMillis();
    }

    public String b() {
        return uid;
    }

    public String c() {
        return token;
    }
}
