// Stand-in for the Weibo SDK's request listener (RequestListener; called by its obfuscated name
// com.sina.weibo.sdk.net.d_2). Not served by any registry.
package com.sina.weibo.sdk.net;

public interface d_2 {
    /** The response body. */
    void a(String response);

    /** The request failed. */
    void a(com.sina.weibo.sdk.c.c_2 exception);
}
