/*
 * Delegates type and length to the wrapped body and, in writeTo, puts a counting ForwardingSink
 * between that body and OkHttp's sink, so every chunk it writes is reported as progress. onSuccess
 * follows once the whole body has been flushed, while an IOException propagates to OkHttp instead
 * of reaching the callback.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports the bytes written to an IUploadCallBack.
 */
public class CommonRequestBody extends RequestBody {

    private final RequestBody mRequestBody;
    private final IUploadCallBack mCallBack;

    public CommonRequestBody(RequestBody requestBody, IUploadCallBack callBack) {
        mRequestBody = requestBody;
        mCallBack = callBack;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The wrapped body may report -1 when it does not know its length, and that -1 is then
        // passed as total.
        final long total = contentLength();
        Sink counting = new ForwardingSink(sink) {
            // Starts at 0 on every writeTo, because each call makes a new counting sink.
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                if (mCallBack != null) {
                    mCallBack.onProgress(written, total);
                }
            }
        };
        // The buffer reaches the counting sink only when it fills or is flushed, so progress
        // arrives in chunks; without the flush the last bytes would be neither written nor counted
        // before onSuccess.
        BufferedSink buffered = Okio.buffer(counting);
        mRequestBody.writeTo(buffered);
        buffered.flush();
        if (mCallBack != null) {
            mCallBack.onSuccess();
        }
    }
}
