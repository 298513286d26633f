/*
 * Callback called from inside ProgressRequestBody.writeTo, on whatever thread writes the request.
 */
package progress.listener;

/** Told how far the upload of a request body has got. */
public interface ProgressListener {

    void onProgress(long bytesWritten, long contentLength, boolean done);
}
