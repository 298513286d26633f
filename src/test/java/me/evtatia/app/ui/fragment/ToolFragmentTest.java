package me.evtatia.app.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.calmetro.evtatia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.EvtaTiaActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.server.BackendServer;

/** The recommendations tab of the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ToolFragmentTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        Api.useServer(server.base());
        MainTabTestSupport.startApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void recommendationsShowBannerAlbumsUsersAndFeeds() throws Exception {
        EvtaTiaActivity main = MainTabTestSupport.mainScreen();
        ToolFragment tool = MainTabTestSupport.openTab(main, R.id.main_tab_tool, ToolFragment.class);
        RecyclerView list = tool.getView().findViewById(R.id.spring_refresh_content);
        // the hot picture banner, three albums two to a row, the users row, two feeds in one row;
        // feeds/recomm answers its last page, so no footer
        AccountTestSupport.await(() -> list.getAdapter().getItemCount() == 5);
        int[] kinds = {1, 3, 3, 2, 5};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], list.getAdapter().getItemViewType(i));
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        assertEquals(5, list.getChildCount());
    }
}
