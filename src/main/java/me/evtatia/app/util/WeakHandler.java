/*
 * Forwards each message to a MessageListener held only weakly, so a pending message does not keep
 * the listener alive; once the listener is collected, messages are dropped.
 */
package me.evtatia.app.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler<T extends MessageListener> extends Handler  {
    
    public WeakReference<T> target;

    public WeakHandler(T target) {
        this.target = new WeakReference<T>(target);;
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener listener = target.get();
        if (listener != null) {
            listener.WrhHandleMessage(msg);
        }
    }
}
