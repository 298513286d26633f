/*
 * Wraps another RequestBody and passes its content type and length through unchanged. writeTo puts
 * a counting ForwardingSink in front of the real sink, buffers it, lets the delegate write into
 * that buffer, and reports the running byte count after every chunk.
 */
package progress.body;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;
import progress.listener.ProgressListener;

/**
 * A request body that writes another body unchanged and reports each chunk written to a
 * {@link ProgressListener}.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody delegate;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before writing; a negative, unknown length means done is never reported as
        // true.
        final long total = contentLength();
        Sink counting = new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // The count is updated only after the chunk has been written, so a failed write is
                // not reported.
                super.write(source, byteCount);
                written += byteCount;
                if (listener != null) {
                    // Example: a 10,000 byte body written in chunks of 8,192 and 1,808 reports
                    // (8192, 10000, false) and then (10000, 10000, true).
                    listener.onProgress(written, total, total >= 0 && written >= total);
                }
            }
        };
        BufferedSink buffered = Okio.buffer(counting);
        delegate.writeTo(buffered);
        // Flushes the wrapping buffer so the delegate's last bytes reach the sink, and are
        // counted, before writeTo returns.
        buffered.flush();
    }
}
