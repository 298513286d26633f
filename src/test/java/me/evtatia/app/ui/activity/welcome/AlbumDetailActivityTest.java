package me.evtatia.app.ui.activity.welcome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calmetro.evtatia.R;
import com.google.gson.Gson;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.StandInServer;
import me.evtatia.app.AppUnderTest;
import me.evtatia.app.favorite.DataRepository;
import me.evtatia.app.model.Album;

/** A course album is added to my courses from its detail screen, then removed through its menu. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AlbumDetailActivityTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();

    @Test
    public void addsAndRemovesTheAlbum() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        final AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class,
                AlbumDetailActivity.createIntent(RuntimeEnvironment.getApplication(), "a1", 0)).setup().get();
        final View button = activity.findViewById(R.id.actionbar_right_container);
        AccountTestSupport.await(() -> button.getVisibility() == View.VISIBLE);
        final Album album = new Gson().fromJson("{\"aid\":\"a1\"}", Album.class);

        button.performClick();
        AccountTestSupport.await(() -> button.isEnabled() && DataRepository.getInstance().getAlbums().contains(album));
        assertTrue(activity.findViewById(R.id.actionbar_right_imgicon).isSelected());

        View remove = new View(activity);
        remove.setId(R.id.menu_tv_0);
        activity.onClick(remove);
        AccountTestSupport.await(() -> !DataRepository.getInstance().getAlbums().contains(album));
        assertFalse(activity.findViewById(R.id.actionbar_right_imgicon).isSelected());
    }
}
