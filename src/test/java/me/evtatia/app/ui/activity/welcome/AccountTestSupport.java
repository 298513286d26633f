/*
 * Shared helpers for tests that wait on network replies. await and runFor poll in real time while
 * idling Robolectric's main looper, so callbacks posted to it from other threads run on the test
 * thread; awaitToast builds on await. signIn calls Api.login directly with a main-looper handler,
 * records the parsed DataLogin and passes it to DataLogin.onLogin, leaving the application signed
 * in as if the login screen had been used.
 */
package me.evtatia.app.ui.activity.welcome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.net.Api;
import me.evtatia.app.utils.MessageObj;

/** Waiting for the stand-in server's replies, and signing in without a screen, for the account tests. */
public final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /** Runs the main looper until the condition holds (the reply arrives on an OkHttp thread). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Every wait is bounded by 10 s of real time; once that passes, an AssertionError fails
        // the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling before each sleep runs any reply already posted, so a condition that becomes
            // true is usually seen within about 10 ms.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle after success runs work the reply queued behind the change the condition
        // saw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for this long in real time (the player's clock runs on its own thread). */
    public static void runFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The latest toast's text once one is shown (ToastUtil shows it from a worker thread). */
    public static String awaitToast() throws Exception {
        // The text is read again after the wait, so the caller gets the toast that is latest once
        // a toast exists.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs in through POST login, as the phone login screen does. */
    public static DataLogin signIn(String tel, String password) throws Exception {
        // An array holder lets the handler pass its result out to the waiting lambda.
        final DataLogin[] result = new DataLogin[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is parsed into a DataLogin; if this yields null, the await below
                // never ends and times out after 10 s.
                result[0] = Api.isHttpResponseSuccess(EvtaTiaApplication.getInstance(), DataLogin.class, msg);
                // onLogin is given an Activity built on the spot, since no screen is open.
                DataLogin.onLogin(Robolectric.buildActivity(Activity.class).setup().get(), null, result[0]);
            }
        };
        // The MessageObj sends the reply to the main-looper handler above, so it is handled only
        // while await idles.
        Api.getInstance().login(tel, "86", password, new MessageObj(handler, 0, 0, false, null));
        await(() -> result[0] != null);
        return result[0];
    }
}
