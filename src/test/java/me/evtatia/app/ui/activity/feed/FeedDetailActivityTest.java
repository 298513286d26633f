package me.evtatia.app.ui.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calmetro.evtatia.R;
import com.google.gson.JsonElement;
import com.squareup.okhttp.FormEncodingBuilder;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;

import me.evtatia.app.StandInServer;
import me.evtatia.app.AppUnderTest;
import me.evtatia.app.model.ReplayScoreEntity;
import me.evtatia.app.model.ScoreResult;
import me.evtatia.app.model.WorkInfo;
import me.evtatia.app.model.WorkInfor;
import me.evtatia.app.service.EvtaTiaPlayerService;
import me.evtatia.app.ui.activity.AddFeedActivity;
import me.evtatia.app.ui.activity.FeedDetailActivity;
import me.evtatia.app.ui.activity.FullScreenPictureActivity;
import me.evtatia.app.ui.activity.FullscreenVideoActivity;
import me.evtatia.app.ui.activity.StartedScreens;
import me.evtatia.app.ui.activity.me.FavoriteOfMineActivity;
import me.evtatia.app.ui.activity.settings.FeedbackActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.ui.activity.welcome.LoginActivity;
import me.evtatia.app.util.PreferenceHelper;

import org.cocos2dx.cpp.NativeInterfaceHelper;

/** A feed's detail screen: comments and replies (which need a login), likes, the feed's menu and sharing. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeedDetailActivityTest {

    /**
     * Most tests work on this feed, and they find it by its text.
     */
    private static final String TEACHERS_FEED = "New week, new chord";

    /**
     * A single server instance serves every test in this class.
     */
    @ClassRule
    public static final StandInServer server = new StandInServer();

    /** Signs in (unless tel is null) and opens the detail of the feed with the given words once it has loaded. */
    private FeedDetailActivity open(String tel, String password, String words) throws Exception {
        // A null tel skips sign-in, which is how commentNeedsLogin opens the screen signed out.
        signIn(tel, password);
        // The trailing 5 matches the type=5 query that detail() uses for the same feed.
        return show(FeedDetailActivity.createIntent(RuntimeEnvironment.getApplication(), SocialTestSupport.feedWith(words), null, 1001, 5));
    }

    private static EvtaTiaPlayerService signIn(String tel, String password) throws Exception {
        AppUnderTest.start();
        if (tel != null) AccountTestSupport.signIn(tel, password);
        // Clearing this queue means that later getNextStartedActivity calls see only what the
        // detail screen itself starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the main screen a sign-in opens
        // The bound player service is returned for the audio test, which checks what it plays.
        return SocialTestSupport.bindPlayer();
    }

    private static FeedDetailActivity show(Intent intent) throws Exception {
        FeedDetailActivity activity = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
        TextView count = activity.findViewById(R.id.like_count);
        // The like count shows digits only once the detail has loaded and filled it in.
        AccountTestSupport.await(() -> count.getText().toString().matches("\\d+"));
        // feedInfo is read straight from the activity's field, and a non-null id shows that the
        // detail reply has been applied.
        AccountTestSupport.await(() -> activity.feedInfo != null && activity.feedInfo.getId() != null); // the detail reply came
        return activity;
    }

    private static JsonElement comments() throws Exception {
        // The server lists a post's comments under "list", and the checks search that array as
        // text.
        return SocialTestSupport.get("v2/posts/comments/" + SocialTestSupport.feedWith(TEACHERS_FEED)).getAsJsonObject().get("list");
    }

    private static JsonElement detail() throws Exception {
        return SocialTestSupport.get("v2/posts/detail/" + SocialTestSupport.feedWith(TEACHERS_FEED) + "?type=5");
    }

    private static void send(FeedDetailActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_sendmessage)).setText(text);
        activity.findViewById(R.id.btn_send).performClick();
    }

    /** The comment row showing the given text, scrolling the list through its rows as a user would. */
    private static View row(FeedDetailActivity activity, String text) {
        ListView list = activity.findViewById(R.id.listview);
        for (int position = 0; position < list.getCount(); position++) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View desc = list.getChildAt(i).findViewById(R.id.desc);
                if (desc instanceof TextView && ((TextView) desc).getText().toString().contains(text)) return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the entry with the given text in the menu that is showing. */
    private static void tapMenu(int text) {
        // The menu searched is always the latest popup window shown. found.get(0) throws if no
        // entry carries the text.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> found = new ArrayList<>();
        menu.findViewsWithText(found, RuntimeEnvironment.getApplication().getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void commentReplyAndDelete() throws Exception {
        // A second student writes the comment first, so the first student can then reply to
        // someone else's comment.
        FeedDetailActivity kai = open("13800000003", "student2", TEACHERS_FEED);
        send(kai, "Which fret for the F?");
        AccountTestSupport.await(() -> comments().toString().contains("Which fret"));
        Thread.sleep(1100); // the app tells comments apart by their second; a user writes for longer

        // The same feed is opened again in a new screen instance, this time signed in as the other
        // account.
        FeedDetailActivity mia = open("13800000002", "student1", TEACHERS_FEED);
        AccountTestSupport.await(() -> row(mia, "Which fret") != null);
        // The row's more button opens the popup that tapMenu then searches.
        row(mia, "Which fret").findViewById(R.id.imv_more).performClick();
        tapMenu(R.string.reply);
        send(mia, "The first one");
        AccountTestSupport.await(() -> comments().toString().contains("The first one"));
        for (JsonElement c : comments().getAsJsonArray()) {
            // Only the reply is checked, and it must carry reply_id 1003.
            if (c.toString().contains("The first one")) assertEquals(1003, c.getAsJsonObject().get("reply_id").getAsLong());
        }

        row(mia, "The first one").findViewById(R.id.imv_more).performClick();
        tapMenu(R.string.delete);
        // The server is waited on first, and then the on-screen list must no longer show the
        // deleted row either.
        AccountTestSupport.await(() -> !comments().toString().contains("The first one"));
        assertNull(row(mia, "The first one"));

        // sent and deleted again: the new comment takes the index the server gave it
        send(mia, "Or the second");
        AccountTestSupport.await(() -> comments().toString().contains("Or the second"));
        // The comment sent after a delete must be deletable through its own row as well.
        row(mia, "Or the second").findViewById(R.id.imv_more).performClick();
        tapMenu(R.string.delete);
        AccountTestSupport.await(() -> !comments().toString().contains("Or the second"));
    }

    @Test
    public void commentNeedsLogin() throws Exception {
        FeedDetailActivity activity = open(null, null, TEACHERS_FEED);
        send(activity, "Nice voicing");
        // Sending while signed out opens the login screen instead of posting. The server's list
        // then shows that nothing was stored.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(comments().toString().contains("Nice voicing"));
    }

    @Test
    public void likeAndUnlike() throws Exception {
        FeedDetailActivity activity = open("13800000002", "student1", TEACHERS_FEED);
        TextView count = activity.findViewById(R.id.like_count);
        // The starting count is read from the server, so the check does not depend on likes left
        // by earlier tests.
        int before = likes();
        activity.findViewById(R.id.ll_like_feed).performClick();
        // The count on screen changes at once, before the server has confirmed; the server is
        // checked afterwards.
        assertEquals(String.valueOf(before + 1), count.getText().toString());
        AccountTestSupport.await(() -> likes() == before + 1);
        RecyclerView heads = activity.findViewById(R.id.gallery_like_list);
        // The gallery of likers' heads holds one item per like, so it has before + 1 items after
        // the like.
        assertEquals(before + 1, heads.getAdapter().getItemCount());

        // A second tap on the same button takes the like back.
        activity.findViewById(R.id.ll_like_feed).performClick();
        assertEquals(String.valueOf(before), count.getText().toString());
        AccountTestSupport.await(() -> likes() == before);
    }

    private static int likes() throws Exception {
        return detail().getAsJsonObject().get("likes_count").getAsInt();
    }

    @Test
    public void pictureFavouriteReportAndShare() throws Exception {
        FeedDetailActivity activity = open("13800000002", "student1", TEACHERS_FEED);
        // Tapping the picture opens the full-screen viewer, with the feed's picture URLs in the
        // "pictures" list.
        activity.findViewById(R.id.pic).performClick();
        Intent picture = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenPictureActivity.class.getName(), picture.getComponent().getClassName());
        assertTrue(picture.getStringArrayListExtra("pictures").get(0).endsWith("/cover_green.png"));

        // The right action-bar container opens the menu popup that tapMenu searches.
        activity.findViewById(R.id.actionbar_right_container).performClick();
        tapMenu(R.string.favorite);
        // The favourite is confirmed by the server's isfavor flag, and then by the favourites
        // list.
        AccountTestSupport.await(() -> detail().getAsJsonObject().get("isfavor").getAsBoolean());
        assertTrue(SocialTestSupport.get("favor/posts").toString().contains(TEACHERS_FEED));
        // A separate favourites screen is built to check that the favourite also shows in the
        // user's own list.
        RecyclerView favourites = Robolectric.buildActivity(FavoriteOfMineActivity.class).setup().get().findViewById(R.id.spring_refresh_content);
        AccountTestSupport.await(() -> favourites.getChildCount() > 0); // 我 → 收藏 shows it, with its text
        assertTrue(favourites.getChildAt(0).<TextView>findViewById(R.id.desc_content).getText().toString().startsWith(TEACHERS_FEED));

        activity.findViewById(R.id.actionbar_right_container).performClick();
        tapMenu(R.string.flag);
        // Choosing the flag entry opens the feedback screen, with the feed's id in the "id" extra.
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(SocialTestSupport.feedWith(TEACHERS_FEED), report.getStringExtra("id"));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, report).setup().get();
        ((EditText) feedback.findViewById(R.id.editor)).setText("Spam");
        feedback.findViewById(R.id.submit).performClick();
        // The feedback screen finishing after submit shows the report was accepted.
        AccountTestSupport.await(feedback::isFinishing);

        activity.findViewById(R.id.ll_share).performClick();
        AccountTestSupport.runFor(1000); // the share texts of the start reply come
        // The latest dialog is the share sheet, and its share_qq button starts a chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qq).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Teacher Lin的帖子："));
        // The shared text ends with the post's page path followed by its id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/pages/post/" + SocialTestSupport.feedWith(TEACHERS_FEED)));
    }

    @Test
    public void deleteRankedChallengeEntryFromWorkList() throws Exception {
        signIn("13800000002", "student1");
        // A type 2 post tied to challenge c1 is created, and its id is taken from the server's
        // reply.
        String id = SocialTestSupport.post("v2/posts", new FormEncodingBuilder().add("type", "2").add("cid", "c1")
                .add("content", "My entry for the challenge").add("job_id", "entry1").build()).getAsJsonObject().get("id").getAsString();
        WorkInfo work = new WorkInfo();
        work.setType(2);
        work.setName("River Lights");
        // The work intent carries a WorkInfo of type 2, so the screen treats the post as a
        // challenge entry.
        FeedDetailActivity activity = show(FeedDetailActivity.createWorkIntent(RuntimeEnvironment.getApplication(), id, work, 1002, 2, true));

        activity.findViewById(R.id.actionbar_right_container).performClick();
        tapMenu(R.string.delete);
        AccountTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // it holds a rank: delete anyway?
        // Before the delete is confirmed, the entry still holds rank 1 in c1.
        assertEquals(1, SocialTestSupport.get("challenge/rank/score/c1").getAsJsonObject().get("my_rank").getAsInt());
        // In this dialog the negative button goes on with the delete, as the screen finishing and
        // the rank dropping to 0 show.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AccountTestSupport.await(activity::isFinishing);
        assertEquals(0, SocialTestSupport.get("challenge/rank/score/c1").getAsJsonObject().get("my_rank").getAsInt());
    }

    @Test
    public void playsAVideoFeedOnceMobileDataIsAllowed() throws Exception {
        signIn("13800000002", "student1");
        // A video post is created with media_type 1, and no network is set, so the test runs on
        // the default connection.
        String id = SocialTestSupport.post("v2/posts", new FormEncodingBuilder().add("type", "4").add("content", "Strumming on video")
                .add("media", "up/strum.mp4").add("media_type", "1").add("job_id", "video1").build()).getAsJsonObject().get("id").getAsString();
        FeedDetailActivity activity = show(FeedDetailActivity.createIntent(RuntimeEnvironment.getApplication(), id, null, 1002, 4));
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.feed_detail_videoView));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // on mobile data it asks first
        // The video must not have started before the question is answered.
        assertFalse(video.getCurrentVideoState() == ShadowVideoView.START);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the start that the positive answer queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void playsAVideoFeedOnWifiAndFullScreen() throws Exception {
        signIn("13800000002", "student1");
        // A connected Wi-Fi network is set before the screen opens, so the video starts without
        // asking first.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String id = SocialTestSupport.post("v2/posts", new FormEncodingBuilder().add("type", "4").add("content", "Fingerpicking on video")
                .add("media", "up/pick.mp4").add("media_type", "1").add("job_id", "video2").build()).getAsJsonObject().get("id").getAsString();
        FeedDetailActivity activity = show(FeedDetailActivity.createIntent(RuntimeEnvironment.getApplication(), id, null, 1002, 4));
        VideoView view = activity.findViewById(R.id.feed_detail_videoView);
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        // The URI is passed as the failure message, so a failed check shows what was loaded.
        assertTrue(shadowOf(view).getVideoURIString(), shadowOf(view).getVideoURIString().contains("pick.mp4"));

        long t = SystemClock.uptimeMillis(); // a double tap on the video: full screen
        // Two taps 150 ms apart, each a press and a release 50 ms later at the same point.
        for (long at : new long[] {t, t + 150}) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        // StartedScreens.open gives the full-screen player that the double tap started, which must
        // show the same video.
        FullscreenVideoActivity full = StartedScreens.open(FullscreenVideoActivity.class);
        assertTrue(shadowOf((VideoView) full.findViewById(R.id.video_view)).getVideoURIString().contains("pick.mp4"));
    }

    @Test
    public void playsAnAudioWorkFromItsHeader() throws Exception {
        EvtaTiaPlayerService player = signIn("13800000002", "student1");
        // An audio post is created with media_type 0, tied to song s1.
        String id = SocialTestSupport.post("v2/posts", new FormEncodingBuilder().add("type", "1").add("mid", "s1").add("score", "88")
                .add("content", "Morning Stroll, slowly").add("media", "tone_a2.wav").add("media_type", "0").add("job_id", "audio1").build())
                .getAsJsonObject().get("id").getAsString();
        // The app plays the media from the server's files path, so this URI is the one the player
        // must get.
        Uri take = Uri.parse(server.get().base() + "/files/tone_a2.wav");
        // ShadowMediaPlayer plays only data sources it has media info for. This one is 2000 ms
        // long, with a 50 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), take, null),
                new ShadowMediaPlayer.MediaInfo(2000, 50));
        FeedDetailActivity activity = show(FeedDetailActivity.createIntent(RuntimeEnvironment.getApplication(), id, null, 1002, 1));
        // The media header is the first child of the list.
        View header = ((ListView) activity.findViewById(R.id.listview)).getChildAt(0);
        header.findViewById(R.id.imv_play).performClick();
        // 200 ms of idling is enough to pass the 50 ms preparation, so playback has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The check reads the bound service's player, which is where the header's play button
        // sends the take.
        assertTrue(player.player.isSourceUri(take));
        assertTrue(player.player.isPlaying());
    }

    @Test
    public void plainTextPostShowsNoMediaHeader() throws Exception {
        signIn("13800000002", "student1");
        String id = SocialTestSupport.post("v2/posts", new FormEncodingBuilder().add("type", "5").add("content", "Just words today")
                .add("job_id", "text1").build()).getAsJsonObject().get("id").getAsString();
        FeedDetailActivity activity = show(FeedDetailActivity.createIntent(RuntimeEnvironment.getApplication(), id, null, 1002, 5));
        View header = ((ListView) activity.findViewById(R.id.listview)).getChildAt(0);
        // A plain text post hides the time, level and rank views in the header.
        for (int view : new int[] {R.id.tv_time, R.id.tv_time_current, R.id.tv_level, R.id.tv_rank}) assertFalse(header.findViewById(view).isShown());
        ArrayList<View> shown = new ArrayList<>();
        // Also, no header view may show text containing any of these strings.
        for (String name : new String[] {"tv ", "txt level", "cb switch", "nickname"}) header.findViewsWithText(shown, name, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(shown.isEmpty());
    }

    @Test
    public void replaysAGameTakeThroughTheEngine() throws Exception {
        signIn("13800000002", "student1");
        WorkInfor work = SocialTestSupport.gameTake("replay1");
        // the result screen hands the take on with the replay of its beats (3 perfect, 2 early, 1 late)
        ReplayScoreEntity replay = new ReplayScoreEntity();
        replay.mtype = "bgt";
        // The replay uses the background track URL that the server gives for song s1.
        replay.bgt_url = SocialTestSupport.get("v2/song/s1").getAsJsonObject().get("bgtsrc").getAsString();
        // These statuses add up to the totals checked at the end: two 3s give perfect 2, one 2
        // gives early 1, and one 1 gives later 1.
        for (int status : new int[] {3, 3, 2, 1}) {
            ReplayScoreEntity.ScoreStatus s = new ReplayScoreEntity.ScoreStatus();
            s.curStatus = status;
            replay.scoreList.add(s);
        }
        // The replay goes along with the take through the work intent, and postFrom posts it with
        // this text.
        SocialTestSupport.postFrom(AddFeedActivity.getWorkIntent(RuntimeEnvironment.getApplication(), work, replay, null, true), "Replay my run");

        String id = SocialTestSupport.feedWith("Replay my run");
        // The take's media URL is read from the stored work, then registered with a 4000 ms
        // duration so the replay has audio to run against.
        Uri audio = Uri.parse(SocialTestSupport.get("v2/works/detail/" + id).getAsJsonObject().get("media").getAsString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), audio, null),
                new ShadowMediaPlayer.MediaInfo(4000, 50));
        PreferenceHelper.getInstance().putInt("replay_mode_pre", 2); // settings: replay as the game
        FeedDetailActivity activity = show(FeedDetailActivity.createIntent(RuntimeEnvironment.getApplication(), id, null, 1002, 1));
        View header = ((ListView) activity.findViewById(R.id.listview)).getChildAt(0);
        header.findViewById(R.id.imv_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AccountTestSupport.await(NativeInterfaceHelper::isPlaying); // once replay, score and game are ready it plays with the take
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // four beats at 80 bpm
        // The engine's score after the replay must match the four statuses that were posted.
        ScoreResult replayed = NativeInterfaceHelper.getGameScore();
        assertEquals(2, replayed.perfect);
        assertEquals(1, replayed.early);
        assertEquals(1, replayed.later);
    }

    @Test
    public void deleteOwnFeed() throws Exception {
        // The signed-in account owns this feed, so the menu offers a delete entry.
        FeedDetailActivity activity = open("13800000002", "student1", "Finally played Morning Stroll");
        activity.findViewById(R.id.actionbar_right_container).performClick();
        tapMenu(R.string.delete);
        AccountTestSupport.await(activity::isFinishing);
        // Once deleted, the text lookup finds no feed and returns null.
        assertNull(SocialTestSupport.feedWith("Finally played Morning Stroll"));
    }
}
