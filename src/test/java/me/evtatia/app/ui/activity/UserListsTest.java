/*
 * Checks the user lists and works lists against the StandInServer shared by the class. The first
 * test follows a nearby user, opens his profile and fans, then unfollows him from the profile's
 * popup menu and reloads a following list. The second builds data through SocialTestSupport as two
 * signed-in users, then checks the likers list, a profile's works and the local drafts list with
 * its name filter. StartedScreens picks up screens that list clicks start.
 */
package me.evtatia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.squareup.okhttp.FormEncodingBuilder;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.adapter.BaseUserAdapter;
import me.evtatia.app.model.Constants;
import me.evtatia.app.model.UserSimpleInfo;
import me.evtatia.app.model.WorkInfor;
import me.evtatia.app.ui.activity.feed.SocialTestSupport;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** The user lists (nearby, fans, following, likers) and the works lists, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserListsTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();

    @Test
    public void followFromNearbyListSeeFansThenUnfollowFromProfileMenu() throws Exception {
        Application app = AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        // nearby users, as the discover menu opens them: Teacher Lin (1 km), then Kai (Shanghai);
        // the footer asks once more and the empty page ends the list
        UsersNearActivity near = Robolectric.buildActivity(UsersNearActivity.class,
                new Intent(app, UsersNearActivity.class).putExtra("user_type", 0)).setup().get();
        ListView list = near.findViewById(R.id.spring_refresh_content);
        // Rows load asynchronously, so the test waits for both users before reading the adapter.
        AccountTestSupport.await(() -> list.getAdapter().getCount() == 2);
        BaseUserAdapter users = (BaseUserAdapter) list.getAdapter();
        assertEquals(1001, ((UserSimpleInfo) users.getItem(0)).getUid());
        // getView builds a fresh row from the adapter so its follow button can be clicked; the
        // click goes to the adapter's own listener.
        users.getView(0, null, list).findViewById(R.id.img_follow_btn).performClick();
        // The server's home data for user 1001 must now show him as followed.
        AccountTestSupport.await(() -> SocialTestSupport.home(1001).contains("\"is_my_following\":true"));

        // his profile from the row, and his fans from the profile
        shadowOf(list).performItemClick(0);
        UserProfileActivity profile = StartedScreens.open(UserProfileActivity.class);
        AccountTestSupport.await(() -> profile.<TextView>findViewById(R.id.tv_follow).getText()
                .toString().equals(profile.getString(R.string.followed)));
        profile.findViewById(R.id.ll_fans).performClick();
        BaseUserListActivity fans = StartedScreens.open(BaseUserListActivity.class);
        // The fans list should hold one user, the one who just followed.
        AccountTestSupport.await(() -> SocialTestSupport.listCount(fans.findViewById(android.R.id.content)) == 1);

        // whom Mia follows, as her own profile page lists them
        BaseUserListActivity following = Robolectric.buildActivity(BaseUserListActivity.class, BaseUserListActivity.newIntent(app,
                "1002", Constants.FOLLOW, app.getString(R.string.follow))).setup().get();
        AccountTestSupport.await(() -> SocialTestSupport.listCount(following.findViewById(android.R.id.content)) == 1);

        // unfollow through the profile's menu: reopened, her following list holds only Kai, whom she follows too
        SocialTestSupport.post("follow", new FormEncodingBuilder().add("uid", "1003").build());
        profile.findViewById(R.id.ll_menu).performClick();
        // The popup's first item is the unfollow action.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_tv_0).performClick();
        AccountTestSupport.await(() -> SocialTestSupport.home(1001).contains("\"is_my_following\":false"));
        BaseUserListActivity reopened = Robolectric.buildActivity(BaseUserListActivity.class, BaseUserListActivity.newIntent(app,
                "1002", Constants.FOLLOW, app.getString(R.string.follow))).setup().get();
        ListView followed = reopened.findViewById(R.id.spring_refresh_content);
        AccountTestSupport.await(() -> followed.getCount() == 1);
        // The one remaining row must be user 1003.
        assertEquals(1003, ((UserSimpleInfo) followed.getItemAtPosition(0)).getUid());
    }

    @Test
    public void likersWorksAndLocalDrafts() throws Exception {
        Application app = AppUnderTest.start();
        AccountTestSupport.signIn("13800000001", "teacher1");
        // The first account posts a work; then the second account signs in, finds a post and likes
        // it with a GET request.
        SocialTestSupport.postWork("River Lights, verse");
        AccountTestSupport.signIn("13800000002", "student1");
        String post = SocialTestSupport.feedWith("New week");
        SocialTestSupport.get(Constants.getFeedUrl(Constants.FEED_PIC) + "/like/" + post);

        // the likers of a post, as the feed detail's likers button opens them
        BaseUserListActivity likers = Robolectric.buildActivity(BaseUserListActivity.class, BaseUserListActivity.newIntent(app,
                "1001", Constants.getFeedUrl(Constants.FEED_PIC) + "/likelist/" + post, "")).setup().get();
        // The likers list must hold exactly the one user who liked the post.
        AccountTestSupport.await(() -> SocialTestSupport.listCount(likers.findViewById(android.R.id.content)) == 1);

        // Teacher Lin's works, from his profile: a divider row, then his one work
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.createIntent(app, 1001, "Teacher Lin", null)).setup().get();
        profile.findViewById(R.id.ll_opus).performClick();
        WorkRecyclerActivity works = StartedScreens.open(WorkRecyclerActivity.class);
        AccountTestSupport.await(() -> SocialTestSupport.listCount(works.findViewById(R.id.fragment_container)) == 2);

        // works kept on the device, as the post menu opens them, with the name filter
        WorkInfor draft = new WorkInfor();
        draft.setName("Morning Stroll");
        // The draft is saved only on the device, which is what LocalWorksListActivity lists.
        WorkInfor.insertNotSaved(app, draft);
        LocalWorksListActivity local = Robolectric.buildActivity(LocalWorksListActivity.class).setup().get();
        assertEquals(1, local.adapter.getCount());
        // The filter field is reached by position: child 0 of the content root's first child.
        ViewGroup root = (ViewGroup) ((ViewGroup) local.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("River");
        // The count drops to 0 straight after setText with no waiting, so the filter is applied
        // synchronously; "River" does not match "Morning Stroll".
        assertEquals(0, local.adapter.getCount());
    }
}
