/*
 * Finds activities started anywhere in the app through the application shadow's shared start
 * queue; open builds the screen that next finds.
 */
package me.evtatia.app.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** The screens a test's screen starts, built as the system would build them. */
public final class StartedScreens {

    private StartedScreens() {
    }

    /**
     * The intent of the next started screen of the given kind, once it is started (the host's list
     * is shared, so other starts, such as the main screen after signing in, are passed over).
     */
    public static Intent next(Class<? extends Activity> kind) throws Exception {
        // A one-element array lets the polling lambda hand its match back out.
        final Intent[] started = new Intent[1];
        AccountTestSupport.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents that do not match are taken off the queue and dropped, so a later call
            // cannot see them.
            if (next != null && kind.getName().equals(next.getComponent().getClassName())) started[0] = next;
            return started[0] != null;
        });
        return started[0];
    }

    /** Builds the screen of the given kind that was started last. */
    public static <T extends Activity> T open(Class<T> kind) throws Exception {
        // setup() runs create, start and resume on the built activity.
        return Robolectric.buildActivity(kind, next(kind)).setup().get();
    }
}
