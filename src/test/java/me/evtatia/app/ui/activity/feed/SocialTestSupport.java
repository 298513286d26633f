/*
 * Helpers for the feed and profile tests that drive the app's own Api singleton and screens, then
 * read the results back. Each request hands its reply to a main-looper Handler, which stores it in
 * a one-slot array. The caller then passes AccountTestSupport.await the condition that the slot is
 * filled. get and post return the reply's "data" field, while home returns the raw user/home text.
 * The tests sign in before calling the helpers that act as the signed-in user, and listCount lets
 * them count the rows that a screen shows.
 */
package me.evtatia.app.ui.activity.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calmetro.evtatia.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import me.evtatia.app.model.PairMode;
import me.evtatia.app.model.WorkInfor;
import me.evtatia.app.net.Api;
import me.evtatia.app.service.EvtaTiaPlayerService;
import me.evtatia.app.service.UploadFilesService;
import me.evtatia.app.ui.activity.AddFeedActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.utils.MessageObj;

/** Reads the stand-in server's state back through the app's own Api, for the feed and profile tests. */
public final class SocialTestSupport {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private SocialTestSupport() {
    }

    /** The host's part of binding: the player service the feed header binds to (returned). */
    public static EvtaTiaPlayerService bindPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created but never started; its binder is what a later bindService
        // receives.
        EvtaTiaPlayerService player = Robolectric.buildService(EvtaTiaPlayerService.class).create().get();
        // Registers that binder under the player's component name, so a bindService for that
        // component in the app is answered with this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EvtaTiaPlayerService.class),
                player.onBind(new Intent(app, EvtaTiaPlayerService.class)));
        return player;
    }

    /** The "data" of a GET reply. */
    public static JsonElement get(String url) throws Exception {
        // A one-element array lets the anonymous handler write the reply while the variable stays
        // effectively final; null means no reply yet.
        final String[] reply = new String[1];
        Api.getInstance().get(url, new ArrayList<PairMode>(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // String.valueOf records any message, whatever its what, so the first message of
                // any kind ends the wait.
                reply[0] = String.valueOf(msg.obj);
            }
        });
        // The handler runs on the main looper, so the condition can only become true as that
        // looper's queued messages are processed.
        AccountTestSupport.await(() -> reply[0] != null);
        // Expects the reply text to be a JSON object; returns its "data" member, or null if the
        // object has none.
        return JsonParser.parseString(reply[0]).getAsJsonObject().get("data");
    }

    /** The "data" of a POST reply. */
    public static JsonElement post(String url, RequestBody body) throws Exception {
        // Same one-slot pattern as get, with the request body passed through unchanged.
        final String[] reply = new String[1];
        Api.getInstance().post(url, body, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = String.valueOf(msg.obj);
            }
        });
        AccountTestSupport.await(() -> reply[0] != null);
        return JsonParser.parseString(reply[0]).getAsJsonObject().get("data");
    }

    /** The id of the newest feed whose text contains the given words. */
    public static String feedWith(String words) throws Exception {
        // Walks the array in reply order and returns the first feed whose content contains the
        // words, e.g. "second take" matches "Morning Stroll, second take".
        for (JsonElement e : get("feeds/new").getAsJsonArray()) {
            if (e.getAsJsonObject().get("content").getAsString().contains(words)) {
                return e.getAsJsonObject().get("id").getAsString();
            }
        }
        // No matching feed gives null rather than an exception.
        return null;
    }

    /** The user/home reply for the given user, as the signed-in user sees it. */
    public static String home(long uid) throws Exception {
        final String[] reply = new String[1];
        Api.getInstance().requestUserHome(false, uid, MessageObj.obtain(
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Only messages with what 1 carry the result; any other message is ignored
                        // and the wait goes on.
                        if (msg.what == 1) {
                            reply[0] = ((MessageObj.Msg) msg.obj).result;
                        }
                    }
                }, 0, 0));
        AccountTestSupport.await(() -> reply[0] != null);
        return reply[0];
    }

    /** Posts a work (a text post naming a song and a score) as the signed-in user. */
    public static void postWork(String text) throws Exception {
        // Sends type 1, song id s1, score 88 and level B as form fields; the reply's data is
        // discarded.
        post("posts", new FormEncodingBuilder().add("type", "1").add("content", text)
                .add("mid", "s1").add("score", "88").add("level", "B").build());
    }

    /** The work the game's result screen saves for a take of "Morning Stroll" (its MP3 written to the cache). */
    public static WorkInfor gameTake(String jobId) throws Exception {
        // The take is written to the app cache so that the media URL set below points at a real,
        // readable file.
        File take = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.mp3");
        // A few fixed bytes are enough for a file that exists and is non-empty.
        Files.write(take.toPath(), new byte[] {(byte) 0xff, (byte) 0xf3, 0x44, 0x00, 1, 2, 3, 4});
        WorkInfor work = new WorkInfor();
        work.setType(1);
        work.setMid("s1");
        work.setName("Morning Stroll");
        work.setScore(83);
        work.setLevel("B+");
        work.setJob_id(jobId);
        work.setMediatype(0);
        work.setMediaUrl(take.getPath());
        // Wrapped in an ArrayList so the list is mutable; the thumbnail path is only a string and
        // no file is written for it.
        work.setThumbs(new ArrayList<>(Arrays.asList("/sdcard/score_s1.png")));
        return work;
    }

    /** Posts from the post screen the given intent opens, with the given text, through the upload service it starts. */
    public static void postFrom(Intent addFeed, String text) throws Exception {
        // setup drives the screen through create, start and resume so its views exist before the
        // text is set.
        AddFeedActivity screen = Robolectric.buildActivity(AddFeedActivity.class, addFeed).setup().get();
        ((EditText) screen.findViewById(R.id.description_value)).setText(text);
        // The text must be in place before this click, which reads the description and starts the
        // upload service.
        screen.findViewById(R.id.actionbar_right_container).performClick();
        // Robolectric only records started services, so the recorded intent is used to build and
        // run the service by hand; startCommand(0, 1) passes flags 0 and start id 1.
        UploadFilesService service = Robolectric.buildService(UploadFilesService.class,
                shadowOf(screen).getNextStartedService()).create().startCommand(0, 1).get();
        // The upload counts as finished once the service stops itself.
        AccountTestSupport.await(() -> shadowOf(service).isStoppedBySelf());
    }

    /** The item count of the first list in a view tree (footer rows included). */
    public static int listCount(View view) {
        // Depth-first: the first RecyclerView or ListView found, in child order, decides the
        // count.
        if (view instanceof RecyclerView) return ((RecyclerView) view).getAdapter().getItemCount();
        if (view instanceof ListView) return ((ListView) view).getAdapter().getCount();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                int n = listCount(((ViewGroup) view).getChildAt(i));
                // A child returning -1 holds no list, so the search moves to the next child; e.g.
                // a FrameLayout holding a TextView and then a RecyclerView with 2 items yields 2.
                if (n >= 0) return n;
            }
        }
        // -1 means no list anywhere in the tree; a null view also lands here, since instanceof is
        // false for null.
        return -1;
    }
}
