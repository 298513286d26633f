// Stand-in for the Weibo SDK's app registration (AuthInfo; called by its obfuscated name
// com.sina.weibo.sdk.a.a_2). Not served by any registry.
package com.sina.weibo.sdk.a;

import android.content.Context;

public class a_2 {
    public final Context context;
    public final String appKey;
    public final String redirectUrl;
    public final String scope;

    public a_2(Context context, String appKey, String redirectUrl, String scope) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
