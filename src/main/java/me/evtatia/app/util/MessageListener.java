/*
 * Callback interface for receiving an android.os.Message through WrhHandleMessage.
 */
package me.evtatia.app.util;

import android.os.Message;

/**
 * Receives dispatched messages.
 */
public interface MessageListener {
    void WrhHandleMessage(Message msg);
}
