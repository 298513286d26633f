/*
 * Single no-argument callback, onComplete.
 */
package me.evtatia.app.interfaces;

public interface CompletionCallback {
    void onComplete();
}
