/*
 * Checks that starting the application installs CrashHandler as the default uncaught-exception
 * handler. It also checks that the handler writes package info, the message and the throwing frame
 * to a log file on external storage. Finally it checks that the exception is forwarded to the
 * handler that was in place before.
 */
package me.evtatia.app;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** An uncaught exception is appended to evtatia/log/error.log and then passed on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsLoggedWithDeviceInfoAndFrames() throws Exception {
        final Throwable[] passedOn = new Throwable[1];
        // This recorder is installed before start, so it is the earlier handler at start time, and
        // the test can see what is passed on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        AppUnderTest.start();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(CrashHandler.getInstance(), handler);

        IllegalStateException crash = new IllegalStateException("string snapped");
        // The handler is called directly instead of throwing, so the test thread keeps running.
        handler.uncaughtException(Thread.currentThread(), crash);

        File log = new File(Environment.getExternalStorageDirectory(), "evtatia/log/error.log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("packageName : com.calmetro.evtatia"));
        assertTrue(text.contains("string snapped"));
        // The exception was created in this test method, so its top stack frame names this class
        // and method.
        assertTrue(text.contains(" class:me.evtatia.app.CrashHandlerTest method:uncaughtExceptionIsLoggedWithDeviceInfoAndFrames"));
        assertSame(crash, passedOn[0]);
    }
}
