/*
 * Checks that ObjectCache stores a string under an MD5 key and still returns it after the cache is
 * closed, so the value must come back from disk. The first getInstance call passes the
 * application; later calls pass null and rely on that first instance having been created.
 */
package me.evtatia.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The offline copy of server replies, keyed by the MD5 of the request URL, outlives close(). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObjectCacheTest {

    @Test
    public void replyWrittenUnderUrlKeyIsReadBackFromDiskAfterClose() {
        String key = Md5.md5("http://backend.example/v1/start?type=1");
        ObjectCache cache = ObjectCache.getInstance(RuntimeEnvironment.getApplication());
        // A key that was never written reads back as null.
        assertNull(cache.readString(key));

        cache.writeString(key, "{\"result\":1,\"data\":{}}");
        ObjectCache.getInstance(null).close();

        assertEquals("{\"result\":1,\"data\":{}}", ObjectCache.getInstance(null).readString(key));
    }
}
