/*
 * Shows toasts from any thread by handing each request to a new worker thread, which posts it to
 * the main looper. There a single shared Toast is cancelled and replaced, so only the latest
 * message stays visible. Resource-id variants resolve the string through the application instance
 * before posting, and the default variants keep the system gravity instead of centring.
 */
package me.evtatia.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import me.evtatia.app.EvtaTiaApplication;

public class ToastUtil {

    /**
     * Created at class load and bound to the main looper, so its posts run on the UI thread
     * whoever the caller is.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast toast = null;
    private static Object lock = new Object();

    public static void showToast(String text) {
        showToast(EvtaTiaApplication.getInstance(), text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        showToast(EvtaTiaApplication.getInstance(), resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(final Context context, final String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(final Context context, final String text,
            final int duration) {
        // Each call posts from its own thread, so the order of calls made close together is not
        // fixed.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (toast != null) {
                                // Cancelling the previous toast before creating the next keeps
                                // rapid calls from queueing a backlog of messages.
                                toast.cancel();
                            }
                            toast = Toast.makeText(context, text, duration);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
            }
        });
        thread.start();
    }

    public static void showToast(Context context, int resId, int duration) {
        // The string is resolved through the application instance, not the passed context.
        showToast(context, EvtaTiaApplication.getInstance().getString(resId), duration);
    }
    
    public static void showDefaultToast(final Context context, final int resId) {
        showDefaultToast(context, EvtaTiaApplication.getInstance().getString(resId), Toast.LENGTH_SHORT);
    }
    
    /**
     * Uses the same replace-and-cancel logic as showToast without setting gravity.
     */
    public static void showDefaultToast(final Context context, final String text, final int duration) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (toast != null) {
                                toast.cancel();
                            }
                            toast = Toast.makeText(context, text, duration);
                            toast.show();
                        }
                    }
                });
            }
        });
        thread.start();
    }
}
