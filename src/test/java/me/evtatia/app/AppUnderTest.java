package me.evtatia.app;

import com.squareup.picasso.Picasso;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Creates the real application for a test class annotated @LazyApplication(ON). Its onCreate
 * installs the Picasso singleton and the crash handler, which the host keeps from one test to the
 * next while a device starts every process afresh, so both are dropped first.
 */
public final class AppUnderTest {

    private AppUnderTest() {
    }

    public static EvtaTiaApplication start() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            Field crashHandler = CrashHandler.class.getDeclaredField("INSTANCE");
            crashHandler.setAccessible(true);
            crashHandler.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return (EvtaTiaApplication) RuntimeEnvironment.getApplication();
    }
}
