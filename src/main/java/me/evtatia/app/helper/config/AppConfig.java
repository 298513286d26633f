/*
 * Compile-time constants exposed only through static getters. Callers of the SMS service and of
 * the verify step therefore read one shared key, secret and source id.
 */
package me.evtatia.app.helper.config;

/**
 * Settings of the SMS verification service: the app's key and secret there, and the source id
 * the backend is told (verify_type) when a verification code is checked.
 */
public class AppConfig {

    private static final String SMS_APP_KEY = "evtatia-sms";
    private static final String SMS_APP_SECRET = "evtatia-sms-secret";
    private static final String SMS_SOURCE_ID = "1";

    public static String getAppKey() {
        return SMS_APP_KEY;
    }

    public static String getAppSecret() {
        return SMS_APP_SECRET;
    }

    public static String getSourceId() {
        return SMS_SOURCE_ID;
    }
}
