// Stand-in for the Weibo SDK's authorization listener (WeiboAuthListener; called by its
// obfuscated name com.sina.weibo.sdk.a.c_2). Not served by any registry.
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c_2 {
    /** Authorized: the token values. */
    void a(Bundle values);

    /** The SDK failed. */
    void a(com.sina.weibo.sdk.c.c_2 exception);

    /** The user cancelled. */
    void a();
}
