// Stand-in for WeChat's sign-in service (its OAuth server; not served by any registry). It issues
// the authorization code WeChat hands an app for a user who accepts: the code names the user's
// openid and is signed with the service's key for the app id, so the open-API stand-in (the
// stand-in server's sns/ endpoints) exchanges only codes issued here, and only for that app.
// Plain Java, so the stand-in server can check codes too.
package com.tencent.mm.standin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SignInService {
    private static final byte[] KEY = "wechat-sign-in-stand-in".getBytes(StandardCharsets.UTF_8);

    private SignInService() {
    }

    /** A fresh code for the user with this openid signing in to the app: openid.nonce.signature. */
    public static String issueCode(String appId, String openId) {
        String body = openId + "." + UUID.randomUUID().toString().replace("-", "");
        return body + "." + sign(appId, body);
    }

    /** The openid a code issued here for this app names; null for any other code. */
    public static String openIdOf(String code, String appId) {
        int dot = code.lastIndexOf('.');
        if (dot <= 0 || code.indexOf('.') == dot) return null;
        String body = code.substring(0, dot);
        boolean signed = MessageDigest.isEqual(sign(appId, body).getBytes(StandardCharsets.UTF_8),
                code.substring(dot + 1).getBytes(StandardCharsets.UTF_8));
        return signed ? body.substring(0, body.indexOf('.')) : null;
    }

    private static String sign(String appId, String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((appId + "/" + body).getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
