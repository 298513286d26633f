/*
 * Drives UserProfileActivity under Robolectric against a StandInServer shared by every test in the
 * class, then confirms each change on the server through SocialTestSupport. Each test starts the
 * app and signs in first, then opens a profile by user id. Another user's profile is used to
 * follow them. The signed-in user's own profile is used to check its three tabs, change the avatar
 * and background through the picture picker, survive a leave-and-return, and list a recorded work.
 * Server-side effects arrive asynchronously, so those checks are conditions passed to
 * AccountTestSupport.await.
 */
package me.evtatia.app.ui.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import android.widget.TextView;

import com.calmetro.evtatia.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.StandInServer;
import me.evtatia.app.ui.activity.AddFeedActivity;
import me.evtatia.app.ui.activity.UserProfileActivity;
import me.evtatia.app.ui.activity.picture.DialogImagePickerActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** Profiles: following another user from theirs; one's own with its feeds, works, avatar and background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real picture decoding: the background upload reads the picture's type from its bytes
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserProfileActivityTest {

    /**
     * As a class rule, the server is set up once for all tests here, so state written by one test,
     * such as follows, posts or avatars, can be seen by later ones.
     */
    @ClassRule
    public static final StandInServer server = new StandInServer();

    @Test
    public void followsFromProfile() throws Exception {
        // The app must be started and a user signed in before a profile opens, since the follow
        // and profile requests act as that user.
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        // Opens user 1001's profile rather than the signed-in user's, so the follow button
        // applies.
        Intent intent = UserProfileActivity.createIntent(RuntimeEnvironment.getApplication(), 1001, "Teacher Lin", null);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // isShown is false if the view or any of its ancestors is not visible.
        assertFalse(activity.findViewById(R.id.tv_qa_voice).isShown()); // the Q&A panel starts hidden
        TextView follow = (TextView) activity.findViewById(R.id.tv_follow);
        follow.performClick();
        // The label changes right after the click, before the server answers, so the server state
        // is checked separately below.
        assertEquals(activity.getString(R.string.followed), follow.getText().toString());
        // The follow request is asynchronous; the test passes only once the server's user/home
        // reply reports the follow.
        AccountTestSupport.await(UserProfileActivityTest::isFollowing);
    }

    @Test
    public void ownProfileShowsFeedsAndWorksAndChangesAvatarAndBackground() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        // Posted before the profile opens, so the feeds tab loads it alongside the text post.
        SocialTestSupport.postWork("Morning Stroll, second take");
        // These tests treat 1002 as the signed-in user's own profile, which has three tabs.
        Intent intent = UserProfileActivity.createIntent(RuntimeEnvironment.getApplication(), 1002, "Mia", null);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        Fragment profile = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // own profile: feeds/me (the text post and the work), the works grid, recently played
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // instantiateItem returns the tab's fragment, creating it if the adapter has not done so
        // yet.
        Fragment feeds = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        // Two rows are expected, the text post and the work posted above; footer rows would count
        // too.
        AccountTestSupport.await(() -> SocialTestSupport.listCount(feeds.getView()) == 2);
        // Selecting tab 1 first lets the works fragment create its view.
        pager.setCurrentItem(1);
        Fragment works = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        AccountTestSupport.await(() -> works.getView() != null && SocialTestSupport.listCount(works.getView()) == 1);

        // the avatar: the picker (request 10310) hands back a picture, uploaded to user/avatar
        String before = EvtaTiaApplication.getInstance().getLogin().getAvatar();
        // The old avatar is read before the click, so the wait below can tell when the upload has
        // replaced it.
        activity.findViewById(R.id.civ_avatar).performClick();
        ShadowActivity.IntentForResult picker = picker(activity);
        // Crop flag 1 marks the avatar request; the background request below uses 2.
        assertEquals(1, picker.intent.getIntExtra("image_crop_flag", 0));
        // Delivering RESULT_OK with image_path0 acts as the picker's reply, carrying the PNG's
        // path.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("image_path0", picture("face.png")));
        AccountTestSupport.await(() -> !EvtaTiaApplication.getInstance().getLogin().getAvatar().equals(before));
        // The new avatar URL must also appear in the server's user/home reply, not only in the
        // local login.
        assertTrue(SocialTestSupport.home(1002).contains(EvtaTiaApplication.getInstance().getLogin().getAvatar()));

        // the background: a tap on the header away from the avatar opens the picker (10210)
        View header = activity.findViewById(R.id.pull_to_scroll);
        // Both events share this down time; the up comes 50 ms later at the same point, which
        // reads as a tap.
        long t = SystemClock.uptimeMillis();
        // The coordinates 10, 10 are relative to the view, near the header's top-left corner.
        header.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // picker skips the avatar request, which was already consumed, and any other started
        // screen.
        picker = picker(activity);
        assertEquals(2, picker.intent.getIntExtra("image_crop_flag", 0));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("image_path0", picture("wall.png")));
        // Waits for the server's profile reply to report a background under /files/backimg.
        AccountTestSupport.await(() -> SocialTestSupport.home(1002).contains("/files/backimg"));
    }

    @Test
    public void ownProfileComesBackAfterAnotherScreen() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        // setup() returns the controller here, not the activity, so the lifecycle can be driven
        // afterwards.
        ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.createIntent(RuntimeEnvironment.getApplication(), 1002, "Mia", null)).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        Fragment works = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        // The fragment must be resumed before the round trip, or the final check would prove
        // nothing.
        AccountTestSupport.await(() -> works.getView() != null && works.isResumed());
        // the user leaves for another screen and comes back: every tab starts again
        controller.pause().stop().restart().start().resume();
        // The same fragment instance must be resumed again after the round trip.
        assertTrue(works.isResumed());
    }

    @Test
    public void recordedWorkWithoutASongIsInTheWorksTab() throws Exception {
        AppUnderTest.start();
        // A different account, so its works tab holds only the recording made here.
        AccountTestSupport.signIn("13800000003", "student2");
        File take = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lullaby.mp3");
        // The bytes only need to make a non-empty file at the path handed to the post screen.
        Files.write(take.toPath(), new byte[] {(byte) 0xff, (byte) 0xf3, 0x44, 0x00, 1, 2, 3, 4});
        // as the recording's name screen hands it on: type 4, the file, a cover and the name
        SocialTestSupport.postFrom(AddFeedActivity.getMediaIntent(RuntimeEnvironment.getApplication(), 4, take.getPath(),
                new ArrayList<>(Arrays.asList(picture("lullaby.png"))), "Lullaby", 0, 4000), "My first recording");
        // 1003 is the profile of the account that has just posted.
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.createIntent(RuntimeEnvironment.getApplication(), 1003, "Kai", null)).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        Fragment works = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        // Exactly one item is expected: the recording, listed although it names no song.
        AccountTestSupport.await(() -> works.getView() != null && SocialTestSupport.listCount(works.getView()) == 1);
    }

    /** The profile reply says the signed-in user now follows 1001. */
    private static boolean isFollowing() throws Exception {
        // Matches the literal JSON text, so it depends on the key and the value being written with
        // no spaces between them.
        return SocialTestSupport.home(1001).contains("\"is_my_following\":true");
    }

    /** The picture picker the screen started (the host's list of started screens is shared, so others are skipped). */
    private static ShadowActivity.IntentForResult picker(Activity activity) {
        ShadowActivity.IntentForResult next;
        do {
            // Each call removes one recorded intent; entries for other screens are thrown away.
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (!next.intent.getComponent().getClassName().equals(DialogImagePickerActivity.class.getName()));
        return next;
    }

    /** A small PNG on the device, as the picture picker hands back. */
    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // An 8 by 8 bitmap in one colour keeps the file small while still decoding as a real
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the path inside the cache directory, the form the picker's image_path0 extra
        // carries.
        return file.getPath();
    }
}
