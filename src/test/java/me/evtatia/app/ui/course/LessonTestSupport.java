/*
 * Helpers for the course tests that wait for views by their text and wire services and fragments
 * into Robolectric. text polls the window through find, a depth-first search over visible views.
 * row climbs from the found text to the ancestor with a given id, so a click lands where the list
 * handles taps. awaitWithClock wraps AccountTestSupport.await and advances the paused main looper
 * on every poll. serveBinds and host supply what the test environment does not create by itself:
 * bound services, and an activity to hold a bare fragment.
 */
package me.evtatia.app.ui.course;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** Finding list rows by their text, and hosting a list fragment, for the teacher and lesson tests. */
public final class LessonTestSupport {

    /**
     * Private constructor: the class only holds static helpers.
     */
    private LessonTestSupport() {
    }

    /**
     * As AccountTestSupport.await, with the main looper's clock moving on as the wall clock does:
     * the downloader hands its callbacks to the main thread with a short delay.
     */
    public static void awaitWithClock(Callable<Boolean> condition) throws Exception {
        AccountTestSupport.await(() -> {
            // Every poll moves the looper clock on 20 ms, so delayed main-thread messages run;
            // without this they would never be delivered and the condition would stay false.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /** The shown text view with exactly this text, once the list has laid it out. */
    public static View text(final Activity activity, final String text) throws Exception {
        // A one-element array lets the lambda hand back the view it found, since lambdas capture
        // only effectively final locals.
        final View[] found = new View[1];
        // The assignment inside the condition keeps the hit, so it can be returned once the wait
        // ends.
        AccountTestSupport.await(() -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    static View find(View view, String text) {
        // An invisible or gone view hides its whole subtree, so nothing beneath it can match.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals needs the whole text to match exactly; a view whose text merely contains
        // the string does not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            // Children are searched in order, so the first match in depth-first order is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** The row (R.id.item or the row root) holding the given text, as a tap on it lands there. */
    public static View row(Activity activity, String text, int itemId) throws Exception {
        View v = text(activity, text);
        while (v.getId() != itemId) v = (View) v.getParent();
        return v;
    }

    /**
     * The host creates no service when a screen binds one: each given service is created here and
     * answers the binds of its own intent (the app's services and the downloader library's).
     */
    @SafeVarargs
    public static void serveBinds(Class<? extends Service>... services) {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : services) {
            // The same intent both creates the service and keys the bind, so a screen's
            // bindService intent must name the same service class.
            Intent intent = new Intent(app, type);
            // create runs the service's onCreate before onBind is asked for its binder.
            Service service = Robolectric.buildService(type, intent).create().get();
            // Registers the binder from onBind, so a later bindService with a matching intent
            // connects to this instance.
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, type), service.onBind(intent));
        }
    }

    /** A fragment no screen of the program hosts yet, shown in a plain activity. */
    public static FragmentActivity host(Fragment fragment) {
        // setup takes the activity through to resumed before its content is replaced with the
        // container.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // A generated id gives the fragment transaction a container to add into.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        // commitNow runs the transaction at once, so the fragment's views exist when host returns.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        return activity;
    }
}
