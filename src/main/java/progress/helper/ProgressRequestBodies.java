/*
 * Offers a static factory that wraps an OkHttp request body in a ProgressRequestBody; the listener
 * may be null, which turns reporting off.
 */
package progress.helper;

import com.squareup.okhttp.RequestBody;

import progress.body.ProgressRequestBody;
import progress.listener.ProgressListener;

public class ProgressRequestBodies {

    /** The body, reporting its upload progress to the listener. */
    public static ProgressRequestBody wrap(RequestBody body, ProgressListener listener) {
        return new ProgressRequestBody(body, listener);
    }
}
