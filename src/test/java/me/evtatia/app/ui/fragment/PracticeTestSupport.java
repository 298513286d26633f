/*
 * Shared steps for the practice tests. start prepares the player service and signs in,
 * openPracticeTab builds the main screen and switches it to the practice tab, practice finds that
 * tab's fragment, and call sends an Api request and blocks until its reply arrives. start must run
 * before openPracticeTab, so the service is there when the main screen binds to it.
 */
package me.evtatia.app.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.calmetro.evtatia.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import me.evtatia.app.ui.activity.EvtaTiaActivity;
import me.evtatia.app.ui.activity.feed.SocialTestSupport;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.utils.MessageObj;

/** Signs in and opens the main screen's practice tab, as a user does (the app started by ServerUnderTest). */
public final class PracticeTestSupport {

    private PracticeTestSupport() {
    }

    /** Gives the started app the player service the main screen binds to, and signs in. */
    public static void start(String tel, String password) throws Exception {
        SocialTestSupport.bindPlayer();
        AccountTestSupport.signIn(tel, password);
    }

    public static EvtaTiaActivity openPracticeTab() {
        EvtaTiaActivity main = Robolectric.buildActivity(EvtaTiaActivity.class,
                EvtaTiaActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        ((RadioGroup) main.findViewById(R.id.main_tab)).check(R.id.main_tab_qupu);
        // Idling the main looper runs the tab switch's pending fragment work, so the practice
        // fragment exists and has a view when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static PracticeFragment practice(EvtaTiaActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PracticeFragment) return (PracticeFragment) f;
        }
        throw new AssertionError("no practice tab");
    }

    /** Sends one of the app's own requests (to set up the server's state) and waits for its reply. */
    public static Message call(Consumer<MessageObj> request) throws Exception {
        final Message[] reply = new Message[1];
        request.accept(MessageObj.obtain(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles the original message once handleMessage
                // returns.
                reply[0] = Message.obtain(msg);
            }
        }, 1, 0));
        // Any message that reaches the handler ends the wait. The one-element array lets the
        // anonymous handler hand that message back.
        AccountTestSupport.await(() -> reply[0] != null);
        return reply[0];
    }
}
