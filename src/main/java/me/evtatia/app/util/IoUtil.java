/*
 * Closes streams without letting an IOException from close escape, for use in finally blocks.
 */
package me.evtatia.app.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtil {

    /** Closes the stream if there is one; a failure to close is ignored. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
