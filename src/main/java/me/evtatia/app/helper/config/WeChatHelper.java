package me.evtatia.app.helper.config;

/** WeChat sign-in: the app's WeChat id and whether a sign-in reply is awaited. */
public class WeChatHelper {

    private static final String APP_ID = "evtatia-wechat";

    private static volatile boolean waitingResult;

    public static String getAppId() {
        return APP_ID;
    }

    public static void setWaitingResult(boolean waiting) {
        waitingResult = waiting;
    }
}
