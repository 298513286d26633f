/*
 * Exercises the in-process backend through the app's real Api calls and reply models. setUp starts
 * the server, points Api at its base address, then starts and initialises the application;
 * tearDown stops the server. call sends a request with a Handler on the main looper and polls
 * until the first reply arrives. signIn logs in, stores the login in the app's database and marks
 * the app as logged in, so later requests run as that user. Each test then checks one backend
 * flow: registration and profile, posts with comments and likes, albums, withdrawals, and a lesson
 * fetch.
 */
package me.evtatia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.Album;
import me.evtatia.app.model.CommentList;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.model.FeedDetailInfo;
import me.evtatia.app.model.LessonDetail;
import me.evtatia.app.model.UserProfile;
import me.evtatia.app.net.Api;
import me.evtatia.app.utils.MessageObj;

/** The stand-in backend, started in-process, through the app's own Api calls and reply models. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackendServerTest {

    /**
     * The Gson type for replies whose data is a plain map; id and result read replies through it.
     */
    private static final Type MAP_REPLY = new TypeToken<APIData<Map<String, Object>>>() { }.getType();

    private BackendServer server;
    private EvtaTiaApplication app;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed to start, and base() then gives the address Api is told to use.
        server = BackendServer.start(0);
        Api.useServer(server.base());
        app = AppUnderTest.start();
        // The server and the Api address are set first, then the app starts and initialises its
        // services.
        app.initServices();
    }

    @After
    public void tearDown() { server.stop(); }

    /** Sends the request the function builds with a reply handler and waits for the reply. */
    private Message call(Function<Handler, Object> request) {
        final List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Network-start notices (MSG_WHAT_REQUEST_NETWORK) are skipped, so the first
                // message kept is the real reply. It is copied because the looper recycles the
                // original.
                if (msg.what != MessageObj.MSG_WHAT_REQUEST_NETWORK) got.add(Message.obtain(msg));
            }
        };
        request.apply(handler);
        // Polls for up to 10 s, idling the main looper every 10 ms so that replies posted to it
        // are delivered.
        long end = System.currentTimeMillis() + 10000;
        while (got.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        // If no reply arrives in time, the test fails with the message no reply.
        assertFalse("no reply", got.isEmpty());
        return got.get(0);
    }

    /**
     * A MessageObj for the given handler, with both numbers 0.
     */
    private static MessageObj obj(Handler h) { return new MessageObj(h, 0, 0, false, null); }

    private DataLogin signIn(String tel, String password) {
        DataLogin login = Api.isHttpResponseSuccess(app, DataLogin.class,
                call(h -> { Api.getInstance().login(tel, "86", password, obj(h)); return null; }));
        // The login is saved and set on the app so that later requests are made as this user.
        login.insert(app.getDatabase());
        app.login(login);
        return login;
    }

    private static String id(Message msg) {
        APIData<Map<String, Object>> reply = Api.isHttpResponseSuccess(MAP_REPLY, msg);
        // Takes bank_id when the data has it, as a bank binding reply does, and id otherwise.
        return String.valueOf(reply.getData().get(reply.getData().containsKey("bank_id") ? "bank_id" : "id"));
    }

    private static int result(Message msg) {
        // The reply's result field: 1 when the server accepted the request and 0 when it refused
        // it.
        return Api.<APIData<Map<String, Object>>>isHttpResponseSuccess(MAP_REPLY, msg).result;
    }

    @Test
    public void registerLogInAndEditProfile() {
        DataLogin fresh = Api.isHttpResponseSuccess(app, DataLogin.class, call(h -> {
            Api.getInstance().regist("13911112222", "86", "1234", "0", "0", "tel", "", "secret1", obj(h)); return null; }));
        // A new account gets a positive uid.
        assertTrue(fresh.getUid() > 0);
        // A wrong password makes isHttpResponseSuccess return null instead of a DataLogin.
        assertNull(Api.isHttpResponseSuccess(app, DataLogin.class,
                call(h -> { Api.getInstance().login("13911112222", "86", "wrong!!", obj(h)); return null; })));

        DataLogin login = signIn("13911112222", "secret1");
        ContentValues values = new ContentValues();
        values.put("nickname", "Ana");
        values.put("sex", 2);
        // The profile change is read back from the user's home page: the nickname and sex 2.
        call(h -> { Api.getInstance().completeProfile(DataLogin.createRequestBody(values), obj(h)); return null; });
        UserProfile home = Api.isHttpResponseSuccess(app, UserProfile.class,
                call(h -> { Api.getInstance().requestUserHome(false, login.getUid(), obj(h)); return null; }));
        assertEquals("Ana", home.getNickname());
        assertEquals(2, home.getSex());
    }

    @Test
    public void postCommentAndLike() {
        signIn("13800000002", "student1");
        // post and get take the bare handler, and their reply's obj is the body string, which is
        // parsed directly below. MessageObj calls instead wrap the body in MessageObj.Msg.
        String id = id(call(h -> { Api.getInstance().post("posts", new FormEncodingBuilder().add("type", "5").add("content", "first post")
                .add("has_media", "0").add("pic_count", "0").build(), h); return null; }));
        call(h -> { Api.getInstance().post("posts/comments/" + id, new FormEncodingBuilder().add("content", "well played").build(), h); return null; });
        call(h -> { Api.getInstance().requestPariseOpus(true, id, obj(h)); return null; });

        Message comments = call(h -> { Api.getInstance().get("v2/posts/comments/" + id, new ArrayList<>(), h); return null; });
        CommentList list = CommentList.parse((String) comments.obj);
        assertEquals("well played", list.getData().getList().get(0).getContent());
        assertEquals("1", list.getData().getLast_id()); // the next page starts after the last comment given
        FeedDetailInfo detail = FeedDetailInfo.parse((String) call(h -> {
            Api.getInstance().get("v2/posts/detail/" + id, new ArrayList<>(), h); return null; }).obj).getData();
        // One comment and one like on the post, and has_liked is true for the user who liked it.
        assertEquals(1, detail.getComments_count());
        assertEquals(1, detail.getLikes_count());
        assertTrue(detail.isHas_liked());
    }

    @Test
    public void albumAddAndRemove() {
        signIn("13800000002", "student1");
        Type albums = new TypeToken<APIData<List<Album>>>() { }.getType();
        // Adds album a2 with 1, then lists the user's albums through me.
        call(h -> { Api.getInstance().requestAddAlbum("a2", 1, obj(h)); return null; });
        APIData<List<Album>> mine = Api.isHttpResponseSuccess(albums,
                call(h -> { Api.getInstance().requestAlbumList(false, "me", 1, "", 20, obj(h)); return null; }));
        assertEquals(1, mine.getData().size());

        assertEquals(1, result(call(h -> { Api.getInstance().requestDeleteAlbum("a2", 1, obj(h)); return null; })));
        mine = Api.isHttpResponseSuccess(albums, call(h -> { Api.getInstance().requestAlbumList(false, "me", 1, "", 20, obj(h)); return null; }));
        assertEquals(0, mine.getData().size());
        // Deleting the album a second time, when it is already gone, gives result 0.
        assertEquals(0, result(call(h -> { Api.getInstance().requestDeleteAlbum("a2", 1, obj(h)); return null; })));
    }

    @Test
    public void withdrawAboveBalanceIsRefused() {
        signIn("13800000001", "teacher1");
        // Binding a bank card returns bank_id, which both withdrawals then use as their target.
        String bank = id(call(h -> { Api.getInstance().requestWithdrawBind("6222000011112222", "Lin", false, obj(h)); return null; }));

        // 52001 is one above the 52000 balance of user 1001, so the withdrawal is refused with the
        // insufficient-balance message and the balance is left untouched.
        Message refused = call(h -> { Api.getInstance().requestWithdraw(false, bank, 52001, "13800000001", "1234", obj(h)); return null; });
        assertEquals(0, result(refused));
        assertEquals("余额不足", Api.<APIData<Map<String, Object>>>isHttpResponseSuccess(MAP_REPLY, refused).getDesc());
        assertEquals(52000, server.balanceOf(1001));

        // 20000 is within the balance and goes through: 52000 - 20000 = 32000.
        assertEquals(1, result(call(h -> { Api.getInstance().requestWithdraw(false, bank, 20000, "13800000001", "1234", obj(h)); return null; })));
        assertEquals(32000, server.balanceOf(1001));
    }

    @Test
    public void v3LessonFetch() throws Exception {
        signIn("13800000002", "student1");
        // This reply's obj is a MessageObj.Msg, so the body is read from its result.
        Message msg = call(h -> { Api.getInstance().getLessonDetail(false, "12", true, obj(h)); return null; });
        LessonDetail lesson = LessonDetail.parse(((MessageObj.Msg) msg.obj).result).getData();
        assertEquals("C, G, Am and F", lesson.getName());
        // The URL of the lesson's first material must be served: a HEAD request gives 200 and a
        // positive Content-Length.
        HttpURLConnection head = (HttpURLConnection) new URL(lesson.getMaterials().get(0).getUrl()).openConnection();
        head.setRequestMethod("HEAD");
        assertEquals(200, head.getResponseCode());
        assertTrue(head.getContentLengthLong() > 0);
    }
}
