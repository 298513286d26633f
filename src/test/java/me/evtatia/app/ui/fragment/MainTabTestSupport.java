package me.evtatia.app.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.calmetro.evtatia.R;

import org.robolectric.Robolectric;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.service.EvtaTiaPlayerService;
import me.evtatia.app.ui.activity.EvtaTiaActivity;

/** Opens the main screen's tabs as the program does, for the discover and recommendation tests. */
final class MainTabTestSupport {

    private MainTabTestSupport() {
    }

    /** The real application, with the player service the main screen and its feed lists bind to. */
    static Application startApp() {
        Application app = AppUnderTest.start();
        EvtaTiaPlayerService player = Robolectric.buildService(EvtaTiaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EvtaTiaPlayerService.class),
                player.onBind(new Intent(app, EvtaTiaPlayerService.class)));
        return app;
    }

    /** The main screen with the given bottom tab checked, and that tab's fragment. */
    static <T extends Fragment> T openTab(EvtaTiaActivity main, int tabId, Class<T> kind) {
        ((RadioGroup) main.findViewById(R.id.main_tab)).check(tabId);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return kind.cast(f);
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    static EvtaTiaActivity mainScreen() {
        return Robolectric.buildActivity(EvtaTiaActivity.class).setup().get();
    }
}
