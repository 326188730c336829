/*
 * Wraps another OkHttp request body to count the bytes it writes. writeTo places a counting sink
 * between the wrapped body and OkHttp's sink, and each write passes the running count to the
 * callback. Content type and length come unchanged from the wrapped body.
 */
package com.ximalaya.ting.android.upload.http;

import com.ximalaya.ting.android.upload.UploadErrors;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Request body that reports the bytes written to the progress callback, out of total.
 */
public final class ProgressRequestBody extends RequestBody {

    private final RequestBody body;
    final ProgressCallback progress;
    /**
     * The caller supplies this total instead of it being taken from contentLength, so progress is
     * measured against whatever total the caller chooses.
     */
    final long total;
    final UploadErrors errors;

    public ProgressRequestBody(RequestBody body, ProgressCallback progress, long total, UploadErrors errors) {
        this.body = body;
        this.progress = progress;
        this.total = total;
        this.errors = errors;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new CountingSink is made on every writeTo call, so the count restarts at zero if
        // OkHttp writes the body again.
        BufferedSink counting = Okio.buffer(new CountingSink(sink));
        body.writeTo(counting);
        // The buffered wrapper holds bytes back. Without this flush the tail would stay in the
        // buffer, unwritten and unreported.
        counting.flush();
    }

    final class CountingSink extends ForwardingSink {
        private long bytesWritten;

        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Counted only after the delegate write returns, so a write that throws is never
            // reported as progress.
            bytesWritten += byteCount;
            if (progress != null) {
                progress.onProgress(bytesWritten, total);
            }
        }
    }
}
