package me.evtatia.app.ui.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.calmetro.evtatia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.evtatia.app.ui.activity.FeedAddWorkInfoActivity;

/** A recorded work needs a name that is more than blanks before it goes on to be posted. */
@RunWith(RobolectricTestRunner.class)
public class FeedAddWorkInfoActivityTest {

    @Test
    public void blankNameIsRefused() {
        Intent intent = FeedAddWorkInfoActivity.newIntentForFile(RuntimeEnvironment.getApplication(), "/sdcard/take.mp3", 4000);
        FeedAddWorkInfoActivity activity = Robolectric.buildActivity(FeedAddWorkInfoActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.ed_name)).setText(" \n ");
        activity.findViewById(R.id.actionbar_right_container).performClick();
        assertEquals(activity.getString(R.string.no_work_name), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
