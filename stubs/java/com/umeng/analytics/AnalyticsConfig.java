// Stand-in for the Umeng analytics SDK's AnalyticsConfig (not served by any registry): keeps the
// setting; nothing is sent anywhere.
package com.umeng.analytics;

public class AnalyticsConfig {
    static boolean encrypt;

    public static void enableEncrypt(boolean enable) {
        encrypt = enable;
    }
}
