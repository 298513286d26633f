/*
 * Uploads a short byte string through the Qiniu SDK's synchronous form upload to a BackendServer
 * started for the test, fetches it back by key over plain HTTP, then checks that an altered token
 * gets 401; stop() in the finally block runs even when an assertion fails.
 */
package me.evtatia.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Qiniu SDK's own form upload against the stand-in's upload endpoint, then the file served back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QiniuUploadTest {

    @Test
    public void sdkUploadIsStoredAndServed() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            String host = server.base().substring("http://".length());
            String token = server.grantForTest(1002, "up/take.m4a");
            byte[] data = "a short take".getBytes(StandardCharsets.UTF_8);
            UploadManager manager = new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[]{host})).build());

            ResponseInfo info = manager.syncPut(data, "up/take.m4a", token, null);
            assertTrue(String.valueOf(info), info.isOK());

            HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/files/up/take.m4a").openConnection();
            assertEquals(200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) { assertArrayEquals(data, in.readAllBytes()); }

            // Replaces the first colon-bounded run of lowercase hex digits with 0, so the token
            // keeps its shape; if the token held no such run it would pass unchanged and the 401
            // check would fail.
            String forged = token.replaceFirst(":[0-9a-f]+:", ":0:");
            assertEquals(401, manager.syncPut(data, "up/take.m4a", forged, null).statusCode);
        } finally {
            server.stop();
        }
    }
}
