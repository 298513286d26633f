package me.evtatia.app.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The screens a test's screen starts, built as the system would build them. */
public final class StartedScreens {

    private StartedScreens() {
    }

    /** The intent of the latest started screen of the given kind (the host's list is shared, so others are skipped). */
    public static Intent next(Class<? extends Activity> kind) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(kind.getName()));
        return next;
    }

    /** Builds the screen of the given kind that was started last. */
    public static <T extends Activity> T open(Class<T> kind) {
        return Robolectric.buildActivity(kind, next(kind)).setup().get();
    }
}
