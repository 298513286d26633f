/*
 * Runs Api against a local HTTP server whose reply text each test sets, recording the headers and
 * body of the last request. setUp points Api at that server and only then resets and creates the
 * application and starts its services. Replies come back as Messages to a handler on the main
 * looper, and awaitReply pumps that looper until one arrives. The tests cover the headers sent
 * when signed in and out, a failed result shown as a toast, result 44444 logging out and
 * restarting at the splash, last_id "0" ending paging, and the host header for a video URL.
 */
package me.evtatia.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.squareup.okhttp.FormEncodingBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.model.SearchHots;
import me.evtatia.app.ui.activity.SplashActivity;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.IFooter;

/** Api against a local server: the headers every request carries and the reply envelope's rules. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ApiTest {

    private HttpServer server;
    /**
     * Set by the test thread and read on the server's thread, hence volatile; each test sets it
     * before making its request.
     */
    private volatile String reply;
    /**
     * Written on the server's thread and read by the test thread, hence volatile, like lastBody.
     */
    private volatile Headers lastHeaders;
    private volatile String lastBody;
    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Keeps a copy because the looper recycles the dispatched Message once handleMessage
            // returns, which would clear its what and obj.
            received.add(Message.obtain(msg));
        }
    };
    private EvtaTiaApplication app;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastHeaders = exchange.getRequestHeaders();
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Api is pointed at the server before the application starts, so nothing created during
        // start-up uses another address.
        Api.useServer("http://127.0.0.1:" + server.getAddress().getPort());
        app = AppUnderTest.start();
        app.initServices();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Message awaitReply() {
        // Waits up to 5 s, idling the main looper after each 20 ms pause so the reply posted back
        // to it is handled. It fails with "no reply" when nothing arrives, and otherwise returns
        // the first message.
        long end = System.currentTimeMillis() + 5000;
        while (received.isEmpty() && System.currentTimeMillis() < end) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("no reply", received.isEmpty());
        return received.get(0);
    }

    @Test
    public void loginSendsTheClientHeadersAndAFailedResultIsToastedNotParsed() {
        reply = "{\"result\":0,\"desc\":\"wrong password\"}";
        Api.getInstance().login("13800000000", "86", "secret", new MessageObj(handler, 0, 0, true, null));
        Message msg = awaitReply();

        assertEquals("1", lastHeaders.getFirst("platform"));
        // No login row exists yet, so the uid header is "0" and the token header carries the fixed
        // value used when logged out.
        assertEquals("0", lastHeaders.getFirst("uid"));
        assertEquals("DEMO_TOKEN_PLACEHOLDER", lastHeaders.getFirst("token"));
        assertNotNull(lastHeaders.getFirst("device-id"));
        // The form body must carry tel and the password field with exactly the values asserted
        // here; on failure the message prints the whole body.
        assertTrue(lastBody, lastBody.contains("tel=13800000000") && lastBody.contains("password=c2VjcmV0"));
        // Result 0 is a failure: isHttpResponseSuccess returns null instead of parsing, and the
        // reply's desc becomes the toast text.
        assertNull(Api.isHttpResponseSuccess(app, DataLogin.class, msg));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void result44444ClearsTheLoginAndRestartsAtTheSplash() {
        ContentValues row = new ContentValues();
        row.put("uid", 42);
        row.put("token", "tok42");
        row.put("nickname", "player");
        row.put("sex", 1);
        // A row written straight into the login table is enough for isLoggedIn and for the request
        // headers below.
        app.getDatabase().getWritableDatabase().insert("login", null, row);
        assertTrue(app.isLoggedIn());

        reply = "{\"result\":44444,\"desc\":\"token expired\"}";
        // This post goes to a bare handler, and the resulting message's what carries the result
        // code.
        Api.getInstance().post("user/home", new FormEncodingBuilder().add("fuid", "7").build(), handler);
        Message msg = awaitReply();

        assertEquals(44444, msg.what);
        // The headers come from the stored row, so the server sees this login's uid and token.
        assertEquals("42", lastHeaders.getFirst("uid"));
        assertEquals("tok42", lastHeaders.getFirst("token"));
        // Result 44444 removes the login and starts SplashActivity from the application.
        assertFalse(app.isLoggedIn());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void lastIdZeroEndsThePaging() {
        final int[] finished = new int[1];
        // Only finishAll is counted; the other callbacks do nothing here.
        IFooter footer = new IFooter() {
            @Override public void onFaile() { }
            @Override public void finish() { }
            @Override public void finishAll() { finished[0]++; }
        };
        reply = "{\"result\":1,\"desc\":\"\",\"data\":[\"capo\",\"barre\"],\"last_id\":\"0\"}";
        Api.getInstance().requestSearchHot(0, false, new MessageObj(handler, 0, 0, true, footer));
        // data is parsed as a list of words, and last_id "0" makes the footer's finishAll run
        // exactly once.
        List<String> words = Api.isHttpResponseSuccess(app, SearchHots.class, awaitReply());

        assertEquals(2, words.size());
        assertEquals(1, finished[0]);
    }

    @Test
    public void videoHostHeaderOfASignedUrlIsItsHost() {
        // The host is taken from the URL alone; neither the path nor the query changes it, even
        // with a colon in its token.
        assertEquals("media.lessons.example",
                URLHelper.getVideoHostHeader("http://media.lessons.example/v/1.mp4?e=1700000000&token=ab:cd").get("host"));
    }
}
