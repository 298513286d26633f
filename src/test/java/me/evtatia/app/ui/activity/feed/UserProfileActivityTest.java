package me.evtatia.app.ui.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.squareup.okhttp.FormEncodingBuilder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.picture.DialogImagePickerActivity;
import me.evtatia.app.ui.activity.UserProfileActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.server.BackendServer;

/** Profiles: following another user from theirs; one's own with its feeds, works, avatar and background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real picture decoding: the background upload reads the picture's type from its bytes
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserProfileActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
        Api.useServer(server.base());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void followsFromProfile() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        Intent intent = UserProfileActivity.createIntent(RuntimeEnvironment.getApplication(), 1001, "Teacher Lin", null);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        TextView follow = (TextView) activity.findViewById(R.id.tv_follow);
        follow.performClick();
        assertEquals(activity.getString(R.string.followed), follow.getText().toString());
        AccountTestSupport.await(UserProfileActivityTest::isFollowing);
    }

    @Test
    public void ownProfileShowsFeedsAndWorksAndChangesAvatarAndBackground() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        postWork("Morning Stroll, second take");
        Intent intent = UserProfileActivity.createIntent(RuntimeEnvironment.getApplication(), 1002, "Mia", null);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        Fragment profile = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // own profile: feeds/me (the text post and the work), the works grid, recently played
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        Fragment feeds = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        AccountTestSupport.await(() -> listCount(feeds.getView()) == 2);
        pager.setCurrentItem(1);
        Fragment works = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        AccountTestSupport.await(() -> works.getView() != null && listCount(works.getView()) == 1);

        // the avatar: the picker (request 10310) hands back a picture, uploaded to user/avatar
        String before = EvtaTiaApplication.getInstance().getLogin().getAvatar();
        activity.findViewById(R.id.civ_avatar).performClick();
        ShadowActivity.IntentForResult picker = picker(activity);
        assertEquals(1, picker.intent.getIntExtra("image_crop_flag", 0));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("image_path0", picture("face.png")));
        AccountTestSupport.await(() -> !EvtaTiaApplication.getInstance().getLogin().getAvatar().equals(before));
        assertTrue(home(1002).contains(EvtaTiaApplication.getInstance().getLogin().getAvatar()));

        // the background: a tap on the header away from the avatar opens the picker (10210)
        View header = activity.findViewById(R.id.pull_to_scroll);
        long t = SystemClock.uptimeMillis();
        header.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        picker = picker(activity);
        assertEquals(2, picker.intent.getIntExtra("image_crop_flag", 0));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("image_path0", picture("wall.png")));
        AccountTestSupport.await(() -> home(1002).contains("/files/backimg"));
    }

    /** The profile reply says the signed-in user now follows 1001. */
    private static boolean isFollowing() throws Exception {
        return home(1001).contains("\"is_my_following\":true");
    }

    /** The user/home reply for the given user, as the signed-in user sees it. */
    static String home(long uid) throws Exception {
        final String[] reply = new String[1];
        Api.getInstance().requestUserHome(false, uid, MessageObj.obtain(
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            reply[0] = ((MessageObj.Msg) msg.obj).result;
                        }
                    }
                }, 0, 0));
        AccountTestSupport.await(() -> reply[0] != null);
        return reply[0];
    }

    /** Posts a work (a text post naming a song and a score) as the signed-in user. */
    static void postWork(String text) throws Exception {
        final boolean[] done = new boolean[1];
        Api.getInstance().post("posts", new FormEncodingBuilder().add("type", "1").add("content", text)
                .add("mid", "s1").add("score", "88").add("level", "B").build(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done[0] = true;
            }
        });
        AccountTestSupport.await(() -> done[0]);
    }

    /** The picture picker the screen started (the host's list of started screens is shared, so others are skipped). */
    private static ShadowActivity.IntentForResult picker(Activity activity) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (!next.intent.getComponent().getClassName().equals(DialogImagePickerActivity.class.getName()));
        return next;
    }

    /** A small PNG on the device, as the picture picker hands back. */
    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The item count of the first list in a view tree. */
    static int listCount(View view) {
        if (view instanceof RecyclerView) return ((RecyclerView) view).getAdapter().getItemCount();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                int n = listCount(((ViewGroup) view).getChildAt(i));
                if (n >= 0) return n;
            }
        }
        return -1;
    }
}
