/*
 * One-method callback. Receivers cast obj to the type their provider delivers.
 */
package me.evtatia.app.helper.config;

/**
 * Receives the result of a third-party authorization: a {@link WeChatTokenResult} for WeChat, the
 * Weibo access token for Weibo.
 */
public interface AuthCallback {

    void onResult(Object obj);
}
