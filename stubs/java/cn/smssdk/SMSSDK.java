// Stand-in for the Mob SMS SDK's SMSSDK (not served by any registry). There is no SMS gateway
// here: a code request is answered as the service answers an accepted request (event
// EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE) on a worker thread, as the SDK does; the code
// itself is then checked by the app's own backend.
package cn.smssdk;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;

    private static final CopyOnWriteArrayList<EventHandler> handlers = new CopyOnWriteArrayList<>();

    /**
     * Ignores all its arguments, while Mob's initSDK sets up the SDK with the app key and secret.
     */
    public static void initSDK(Context context, String appKey, String appSecret, boolean warnOnReadContact) {
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.addIfAbsent(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
                }
            }
        }, "SMSSDK").start();
    }
}
