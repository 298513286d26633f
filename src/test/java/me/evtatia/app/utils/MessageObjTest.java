/*
 * Checks how MessageObj turns OkHttp responses into Handler messages. Each test builds a response
 * by hand and feeds it to onOttoResponse or onHeadResponse. It then idles the main looper so the
 * posted messages are delivered, and reads what the handler collected: the what code, the
 * arguments and the MessageObj.Msg payload.
 */
package me.evtatia.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** How a server reply reaches a screen's Handler: what 1 with the body, what 0 with an error JSON. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageObjTest {

    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied because the looper recycles each message after handleMessage returns.
            received.add(Message.obtain(msg));
        }
    };

    /**
     * Sets the Content-Length header to the body's character count, which equals its byte count
     * for the ASCII bodies used here.
     */
    private static Response response(int code, String body) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/v1/start").build())
                .protocol(Protocol.HTTP_1_1).code(code)
                .header("Content-Length", String.valueOf(body.length()))
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
    }

    @Test
    public void successDeliversBodyWithKeyAndFailureDeliversErrorJson() {
        MessageObj obj = MessageObj.obtain(handler, 7, 3);
        // The first number given to obtain comes back as arg1 of the delivered message, which is
        // why 7 is checked below.
        obj.onOttoResponse("k1", response(200, "{\"result\":1}"));
        // A 500 reply with a body that is not JSON, to show that the handler still receives JSON.
        obj.onOttoResponse("k2", response(500, "oops"));
        // Both replies are handled only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, received.size());
        Message ok = received.get(0);
        assertEquals(1, ok.what);
        assertEquals(7, ok.arg1);
        assertEquals("k1", ((MessageObj.Msg) ok.obj).key);
        assertEquals("{\"result\":1}", ((MessageObj.Msg) ok.obj).result);

        Message fail = received.get(1);
        assertEquals(0, fail.what);
        assertNull(((MessageObj.Msg) fail.obj).key);
        // The failure payload has no key, and its result is an error JSON built from the status
        // code, 500 here.
        assertEquals("{\"result\":\"0\",\"desc\":\"响应错误\",\"errcode\":\"500\"}", ((MessageObj.Msg) fail.obj).result);
    }

    @Test
    public void headReplyCarriesContentLengthAndUrl() {
        MessageObj.obtain(handler, 2, 0).onHeadResponse("f", response(200, "12345"));
        shadowOf(Looper.getMainLooper()).idle();

        Message m = received.get(0);
        assertEquals(1, m.what);
        // For a HEAD reply, arg2 holds the Content-Length (5 for the five-character body) and
        // result holds the request URL.
        assertEquals(5, m.arg2);
        assertEquals("http://127.0.0.1/v1/start", ((MessageObj.Msg) m.obj).result);
    }

    @Test
    public void headReplyWithoutContentLengthStillReachesTheHandlerAsFailure() {
        Response noLength = new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/v1/start").build())
                .protocol(Protocol.HTTP_1_1).code(200)
                .body(ResponseBody.create(MediaType.parse("application/json"), "")).build();
        // The same call without a Content-Length header still sends exactly one message, with what
        // 0.
        MessageObj.obtain(handler, 2, 0).onHeadResponse("f", noLength);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(0, received.get(0).what);
    }
}
