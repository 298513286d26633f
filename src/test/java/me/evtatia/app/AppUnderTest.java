/*
 * Clears each named static field by reflection and only then asks Robolectric for the application.
 * Under lazy loading that request is what creates the application, so this order lets onCreate
 * start from nulls.
 */
package me.evtatia.app;

import com.squareup.picasso.Picasso;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import me.evtatia.app.event.BusMessager;
import me.evtatia.app.util.PreferenceHelper;
import me.evtatia.app.util2.AlarmScheduler;

/**
 * Creates the real application for a test class annotated @LazyApplication(ON). Its onCreate
 * installs the Picasso singleton and the crash handler, hands itself to singletons (alarm
 * scheduler, preferences) and keeps its database, event bus and signed-in login in static
 * fields (the bus's shared BusMessager too), which the host keeps from one test to the next while
 * a device starts every process afresh, so these are dropped first.
 */
public final class AppUnderTest {

    private AppUnderTest() {
    }

    public static EvtaTiaApplication start() {
        drop(Picasso.class, "singleton");
        drop(CrashHandler.class, "INSTANCE");
        drop(AlarmScheduler.class, "instance");
        drop(PreferenceHelper.class, "instance");
        drop(EvtaTiaApplication.class, "currentLogin");
        drop(EvtaTiaApplication.class, "database");
        drop(EvtaTiaApplication.class, "eventBus");
        drop(BusMessager.class, "sInstance");
        // Under @LazyApplication(ON) the first getApplication call creates the application, so it
        // comes after every drop. The cast fails if the configured application is another class.
        return (EvtaTiaApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Each name must be a static field declared by that exact class, because getDeclaredField
     * ignores inherited fields; setAccessible opens private ones.
     */
    private static void drop(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field raises NoSuchFieldException, which stops the test here
            // instead of leaving stale state behind.
            throw new IllegalStateException(e);
        }
    }
}
