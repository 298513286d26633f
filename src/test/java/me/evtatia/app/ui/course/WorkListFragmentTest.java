/*
 * Exercises the signed-in student's own works list in WorkRecyclerActivity against a
 * ServerUnderTest. Works come from two sources: a draft inserted locally through WorkInfor, and
 * posts or challenge entries created over Api before the screen opens. publish() sends v2/posts
 * and blocks until a reply arrives, so all seeded data exists before open() builds the activity.
 * Rows are found by name among the attached RecyclerView children, and the long-press menu is
 * driven through the latest dialog.
 */
package me.evtatia.app.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.JsonParser;
import com.squareup.okhttp.FormEncodingBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import me.evtatia.app.ServerUnderTest;
import me.evtatia.app.model.WorkInfor;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.AddFeedActivity;
import me.evtatia.app.ui.activity.WorkRecyclerActivity;
import me.evtatia.app.ui.activity.feed.SocialTestSupport;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.ui.fragment.PracticeTestSupport;
import me.evtatia.app.utils.MessageObj;

/**
 * My works: a local draft offered for publishing and deleted; a ranked challenge work deleted after a
 * second confirmation; paging stops at the server's last page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h4000dp")
public class WorkListFragmentTest {

    @Rule
    public final ServerUnderTest server = new ServerUnderTest();

    @Test
    public void localDraftIsOfferedForPublishingAndDeleted() throws Exception {
        AccountTestSupport.signIn("13800000002", "student1");
        // The draft is stored only through insertNotSaved, with save false, and nothing about it
        // is sent over Api in this test.
        WorkInfor.insertNotSaved(RuntimeEnvironment.getApplication(), WorkInfor.parse(
                "{\"job_id\":\"job1\",\"name\":\"Morning Stroll\",\"mid\":\"s1\",\"type\":1,\"score\":80,\"level\":\"A\",\"save\":false,\"time\":1700000000}"));
        WorkRecyclerActivity activity = open();
        final RecyclerView list = activity.findViewById(R.id.recycler);
        AccountTestSupport.await(() -> row(list, "Morning Stroll") != null);
        assertEquals(View.GONE, row(list, "Morning Stroll").findViewById(R.id.imv_upload).getVisibility());

        // A long press on the row's content view opens the work's action dialog. For this unsaved
        // draft, both send buttons are visible.
        row(list, "Morning Stroll").findViewById(R.id.content).performLongClick();
        assertEquals(View.VISIBLE, dialogView(R.id.btn_send).getVisibility());
        assertEquals(View.VISIBLE, dialogView(R.id.btn_send_to_teacher).getVisibility());
        dialogView(R.id.btn_send).performClick();
        // getNextStartedActivity returns the intent recorded by the shadow. AddFeedActivity is not
        // actually launched.
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddFeedActivity.class.getName(), publish.getComponent().getClassName());

        // A second long press opens a new dialog, so dialogView now reads that dialog's buttons.
        row(list, "Morning Stroll").findViewById(R.id.content).performLongClick();
        dialogView(R.id.btn_delete).performClick();
        dialogView(R.id.sure_btn).performClick();
        AccountTestSupport.await(() -> row(list, "Morning Stroll") == null);
        // The screen check alone is not enough: this reads WorkInfor's unsaved list directly to
        // show the local record is gone too.
        assertTrue(WorkInfor.getMyWorksNotSaved(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void rankedChallengeWorkIsDeletedAfterConfirming() throws Exception {
        AccountTestSupport.signIn("13800000002", "student1");
        // This enters challenge c1 with 90 points and level A. Publishing the entry's id as a post
        // then puts it on the list, under the name River Lights.
        MessageObj.Msg entry = (MessageObj.Msg) PracticeTestSupport.call(m -> Api.getInstance().replaceChallengeWork("c1", 2, 90, "A", m)).obj;
        final String id = JsonParser.parseString(entry.result).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
        publish(new FormEncodingBuilder().add("id", id));
        WorkRecyclerActivity activity = open();
        final RecyclerView list = activity.findViewById(R.id.recycler);
        AccountTestSupport.await(() -> row(list, "River Lights") != null);

        row(list, "River Lights").findViewById(R.id.content).performLongClick();
        dialogView(R.id.btn_delete).performClick();
        dialogView(R.id.sure_btn).performClick();
        // Deleting a ranked work asks a second time through an AlertDialog. In this flow, its
        // negative button is the one that lets the delete go ahead.
        AccountTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AccountTestSupport.await(() -> row(list, "River Lights") == null);
        // The score rank is read straight from the server. An empty rank array shows the entry was
        // also removed from challenge c1 there.
        assertEquals(0, SocialTestSupport.get("v2/challenge/rank/score/c1").getAsJsonObject().getAsJsonArray("rank").size());
    }

    @Test
    public void pagesUntilTheLastPage() throws Exception {
        AccountTestSupport.signIn("13800000002", "student1");
        // publish() waits for each reply before sending the next post, so all 21 posts are on the
        // server before the screen opens.
        for (int i = 0; i < 21; i++) publish(new FormEncodingBuilder().add("mid", "s1").add("name", "Take " + i));
        WorkRecyclerActivity activity = open();
        // 22 items means the 21 works plus one row of view type 1 at index 21.
        final RecyclerView list = activity.findViewById(R.id.recycler);
        // a page holds 20: the footer, once on screen, loads the next; after the last page (last_id "0") no footer
        // is left, only the divider and all 21 works
        AccountTestSupport.await(() -> list.getAdapter().getItemCount() == 22 && list.getAdapter().getItemViewType(21) == 1);
    }

    /** Publishes a post (POST v2/posts) as the upload service does, and waits for the reply. */
    private static void publish(FormEncodingBuilder fields) throws Exception {
        // This is a one-element array so the anonymous Handler can set a flag that the await
        // lambda reads, since captured locals must be effectively final.
        final boolean[] published = new boolean[1];
        Api.getInstance().post("v2/posts", fields.build(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any message sets the flag, whatever its contents, so a failed post also ends the
                // wait.
                published[0] = true;
            }
        });
        AccountTestSupport.await(() -> published[0]);
    }

    private static WorkRecyclerActivity open() {
        // buildIntent gets 1002 as it stands, and setup() runs the activity through create, start
        // and resume.
        return Robolectric.buildActivity(WorkRecyclerActivity.class,
                WorkRecyclerActivity.buildIntent(RuntimeEnvironment.getApplication(), 1002)).setup().get();
    }

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * This returns null instead of throwing, so await can poll for a row to appear or to vanish.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.name);
            if (t != null && name.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }
}
