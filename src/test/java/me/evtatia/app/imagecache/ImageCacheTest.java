/*
 * Serves a small red PNG from a local HTTP server that counts requests and loads it through
 * ImageCache over the network. It then clears the memory cache, stops the server and loads the
 * image again, so the second copy can only come from disk. The request count and the size and
 * pixel checks together show that the image survived the disk round trip.
 */
package me.evtatia.app.imagecache;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** A downloaded image is kept on disk; once the memory copy is gone it is read back from there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {

    @Test
    public void imageIsDownloadedOnceThenReadFromDisk() throws Exception {
        // ImageCache is given the test application as its context before any load.
        ImageCache.getInstance().attachContext(RuntimeEnvironment.getApplication());
        Bitmap avatar = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        // A 6x4 all-red image has distinct width and height and one colour, all of which can be
        // checked after decoding.
        avatar.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port. The handler counts each request and answers
        // 200 with the PNG bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // nanoTime in the path makes the URL new on every run, so no earlier cached copy for it
        // can exist.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/avatar/" + System.nanoTime() + ".png";
        final AtomicReference<Bitmap> loaded = new AtomicReference<>();
        try {
            // The callback may arrive on another thread; AtomicReference makes its write visible
            // to the polling loop, which gives up after 5 s.
            ImageCache.getInstance().loadBitmap(url, (bm, path) -> loaded.set(bm));
            long end = System.currentTimeMillis() + 5000;
            while (loaded.get() == null && System.currentTimeMillis() < end) {
                SystemClock.sleep(20);
            }
        } finally {
            // The server is stopped before the second load, so that load cannot reach the network
            // at all.
            server.stop(0);
        }
        assertEquals(6, loaded.get().getWidth());

        // Only the memory copy is dropped; the disk copy written by the first load remains.
        ImageCache.bitmapCache.clear();
        loaded.set(null);
        ImageCache.getInstance().loadBitmap(url, (bm, path) -> loaded.set(bm));
        // This value is read right after the call with no waiting, so the disk path must deliver
        // the bitmap before loadBitmap returns.
        assertEquals(4, loaded.get().getHeight());
        assertEquals(Color.RED, loaded.get().getPixel(1, 1));
        // There is still one request, so the second load was served from disk.
        assertEquals(1, requests.get());
    }
}
