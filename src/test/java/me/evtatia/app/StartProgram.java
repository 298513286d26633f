/*
 * Walks the app's start-up screens under Robolectric and records each one. start() picks or starts
 * the server, registers the player service's binder and builds the splash. It then advances time
 * with settle, follows each started intent to the next activity, and calls show at every step.
 * show prints the visible texts gathered by collectTexts and saves a PNG of the window drawn with
 * native graphics. settle is needed between steps because queued work and network replies only
 * take effect while the main looper is advanced and real time passes.
 */
package me.evtatia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.calmetro.evtatia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import me.evtatia.app.net.Api;
import me.evtatia.app.service.EvtaTiaPlayerService;
import me.evtatia.app.ui.activity.SplashActivity;
import me.evtatia.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start program (the host's part only): the stand-in server (unless evtatia.server names one),
 * then the app in Robolectric from the splash (and the start ad when START cached one) to the
 * welcome buttons and, as a guest, the main screen (or straight there when logged in). Each
 * screen's visible texts are printed and its picture written to target/start/.
 * Run: mvn test -Dtest=StartProgram (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        String base = System.getProperty("evtatia.server");
        // An empty property counts as unset; only then is a server started here, on a
        // system-chosen port, with Api pointed at it.
        if (base == null || base.isEmpty()) {
            base = BackendServer.start(0).base();
            Api.useServer(base);
        }
        System.out.println("server: " + base);
        // The host's part of binding: the player service the main screen binds to.
        Application app = RuntimeEnvironment.getApplication();
        EvtaTiaPlayerService player = Robolectric.buildService(EvtaTiaPlayerService.class).create().get();
        // Robolectric delivers a binder to bindService only for a component registered like this,
        // so the main screen receives this created service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EvtaTiaPlayerService.class),
                player.onBind(new Intent(app, EvtaTiaPlayerService.class)));
        // setup() runs the splash through create, start and resume and makes it visible.
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(screen, "splash");
        settle(Duration.ofSeconds(1));                  // the splash timer
        // When child 1 of the splash's animator is showing, four more seconds pass before the test
        // checks what was started.
        if (((ViewAnimator) screen.findViewById(R.id.viewanimator)).getDisplayedChild() == 1) {
            show(screen, "ad");                         // the start ad cached from START
            settle(Duration.ofSeconds(4));
        }
        // getNextStartedActivity returns and consumes the next intent; null means the splash
        // started nothing and stayed on its welcome buttons.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null) {                             // logged out: the welcome buttons
            show(screen, "welcome");
            screen.findViewById(R.id.youke).performClick();
            next = shadowOf(screen).getNextStartedActivity();
        }
        // The class named by the intent is loaded and built with that same intent, so the main
        // screen sees its extras. asSubclass throws ClassCastException if the name is not an
        // Activity.
        Class<? extends Activity> main = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        screen = Robolectric.buildActivity(main, next).setup().get();
        settle(Duration.ofSeconds(1));
        show(screen, "main");
    }

    /** Runs the main looper for the given time, letting network replies arrive. */
    static void settle(Duration time) throws InterruptedException {
        // Works in steps of 100 ms. Each step advances the looper's clock and runs whatever became
        // due, then sleeps the same real time so background network threads can progress. One
        // second gives 10 steps; a time that is not a multiple of 100 is rounded up, e.g. 250 ms
        // runs 3 steps.
        for (long left = time.toMillis(); left > 0; left -= 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ":" + texts);
        // The bitmap takes the laid-out window size. The w360dp-h640dp-xhdpi qualifiers give a
        // 720x1280 pixel screen at xhdpi's 2x density. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a Maven run writes under the project's
        // target/start. Showing the same screen name twice overwrites the earlier picture.
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when this view or any ancestor is not visible, so hidden branches are
        // skipped entirely.
        if (!view.isShown()) return;
        // TextView subclasses such as buttons are included and empty texts are left out, so the
        // printed line looks like " | first | second".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
