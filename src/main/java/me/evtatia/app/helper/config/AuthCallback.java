package me.evtatia.app.helper.config;

/** Told the outcome of a third-party sign-in (the platform's token object). */
public interface AuthCallback {

    void onResult(Object obj);
}
