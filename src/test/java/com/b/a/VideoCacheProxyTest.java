/*
 * Serves a 100,000 byte file from a local HttpServer and passes its URL through an f_2 built on
 * the Robolectric application. The first call to a must return a local http URL whose body matches
 * the origin byte for byte. The callback must then run on the main looper. After that, the same
 * URL must come back as a file URL, and a range request through the first proxied URL must still
 * return the right bytes.
 */
package com.b.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoCacheProxyTest {

    /**
     * Fetches url whole, sending a Range header when range is not null.
     */
    private static byte[] read(String url, String range) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) connection.setRequestProperty("Range", range);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void streamsThroughTheProxyThenPlaysFromTheCacheFile() throws Exception {
        final byte[] video = new byte[100_000];
        // The pattern i * 31, truncated to a byte, makes each byte depend on its position, so a
        // wrong range offset would show.
        for (int i = 0; i < video.length; i++) video[i] = (byte) (i * 31);
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/v.mp4", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        origin.start();
        try {
            String url = "http://127.0.0.1:" + origin.getAddress().getPort() + "/v.mp4";
            f_2 proxy = new f_2(RuntimeEnvironment.getApplication());
            // A one-element array lets the lambda record its result; null means the callback has
            // not run yet.
            final Boolean[] toldOnMainThread = new Boolean[1];
            proxy.setCallback(() -> toldOnMainThread[0] = Looper.myLooper() == Looper.getMainLooper());

            String proxied = proxy.a(url);
            assertTrue(proxied, proxied.startsWith("http://127.0.0.1:"));
            assertArrayEquals(video, read(proxied, null));
            AccountTestSupport.await(() -> toldOnMainThread[0] != null);
            assertEquals(Boolean.TRUE, toldOnMainThread[0]);

            // A second call after the full read is expected to give a file URL, and
            // proxy.a().a(url) is expected to have the full length.
            assertTrue(proxy.a(url).startsWith("file:"));
            assertEquals(video.length, proxy.a().a(url).length());
            // A range from 99990 in a 100,000 byte file leaves 10 bytes, so tail[5] must equal
            // byte 99995.
            byte[] tail = read(proxied, "bytes=99990-");
            assertEquals(10, tail.length);
            assertEquals(video[99995], tail[5]);
        } finally {
            // Stopped with no delay, even when an assertion fails.
            origin.stop(0);
        }
    }
}
