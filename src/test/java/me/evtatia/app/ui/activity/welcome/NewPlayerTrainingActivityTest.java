/*
 * Checks that the beginner course screen fills its list from the StandInServer and stops
 * refreshing once loaded. It also checks that NewbeeClass.parse gives no class data when each part
 * of the reply's data is too short.
 */
package me.evtatia.app.ui.activity.welcome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;

import com.calmetro.evtatia.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.model.NewbeeClass;

/** The beginner course list, loaded from the server (Api.requestCourse). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewPlayerTrainingActivityTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();

    @Test
    public void listsTheBeginnerCourse() throws Exception {
        AppUnderTest.start();
        final NewPlayerTrainingActivity activity = Robolectric.buildActivity(NewPlayerTrainingActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.spring_refresh_content);
        // The course list loads asynchronously, so the test polls until the adapter holds at least
        // one item.
        AccountTestSupport.await(() -> list.getAdapter().getItemCount() > 0);
        // The refresh indicator must be off once items have arrived, showing the load completed
        // rather than hanging.
        assertFalse(activity.refreshLayout.isRefreshing());
    }

    @Test
    public void aCourseReplyShortOfPartsGivesNoClasses() {
        // Each inner array here holds a single string; for that shape parse returns null data
        // rather than a partial list.
        assertNull(NewbeeClass.parse("{\"result\":1,\"data\":[[\"intro\"],[\"basics\"]]}").getData());
    }
}
