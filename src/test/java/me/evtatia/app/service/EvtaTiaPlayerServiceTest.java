package me.evtatia.app.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ViewAnimator;

import com.calmetro.evtatia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import me.evtatia.app.ServerUnderTest;
import me.evtatia.app.model.FeedSimpleInfo;
import me.evtatia.app.ui.activity.EvtaTiaActivity;
import me.evtatia.app.ui.adapter.holder.FeedViewHolder;
import me.evtatia.app.ui.fragment.ToolFragment;

/** A recommended work's audio plays in the background player service, with its notification. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EvtaTiaPlayerServiceTest {

    @Rule
    public final ServerUnderTest server = new ServerUnderTest();

    @Test
    public void recommendedWorkPlaysInTheBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EvtaTiaPlayerService service = Robolectric.buildService(EvtaTiaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EvtaTiaPlayerService.class),
                service.onBind(new Intent(app, EvtaTiaPlayerService.class)));
        Uri tone = Uri.parse(server.base() + "/files/tone_a2.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone, null), new ShadowMediaPlayer.MediaInfo(2000, 50));

        EvtaTiaActivity main = Robolectric.buildActivity(EvtaTiaActivity.class, new Intent(app, EvtaTiaActivity.class)).setup().get();
        ((RadioGroup) main.findViewById(R.id.main_tab)).check(R.id.main_tab_tool);
        shadowOf(Looper.getMainLooper()).idle();
        ToolFragment recommendations = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ToolFragment) recommendations = (ToolFragment) f;
        }
        assertNotNull(recommendations);

        // The play control of a work's row: a ViewAnimator showing its play button, tagged with the work.
        FeedSimpleInfo work = new FeedSimpleInfo();
        work.setMedia(tone.toString());
        ViewAnimator control = new ViewAnimator(main);
        control.addView(new View(main));
        control.setTag(FeedViewHolder.buildArguments(work));
        recommendations.onAction(null, control);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));

        assertTrue(service.player.isSourceUri(tone));
        assertTrue(service.player.isPlaying());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).size() > 0);
    }
}
