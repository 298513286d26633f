// Stand-in for the Weibo SDK's exception class (WeiboException; the code calls it by its
// obfuscated name com.sina.weibo.sdk.c.c_2). Not served by any registry.
package com.sina.weibo.sdk.c;

public class c_2 extends RuntimeException {
    public c_2(String message) {
        super(message);
    }
}
