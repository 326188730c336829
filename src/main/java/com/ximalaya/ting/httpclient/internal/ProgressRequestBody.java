package com.ximalaya.ting.httpclient.internal;

import com.ximalaya.ting.httpclient.ProgressListener;
import com.ximalaya.ting.httpclient.RequestCall;
import com.ximalaya.ting.httpclient.SchedulerTask;
import com.ximalaya.ting.httpclient.TaskSchedulers;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public final class ProgressRequestBody extends RequestBody {

    private final RequestBody body;
    final RequestCall call;
    final ProgressListener listener;
    private BufferedSink sink;

    public ProgressRequestBody(RequestBody body, RequestCall call, ProgressListener listener) {
        this.body = body;
        this.call = call;
        this.listener = listener;
    }

    @Override
    public final MediaType contentType() {
        return body.contentType();
    }

    @Override
    public final long contentLength() {
        try {
            // An IOException maps to -1, which OkHttp treats as an unknown length.
            return body.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public final void writeTo(BufferedSink _sink) throws IOException {
        // The counting wrapper is built on every call, so a second write (retry or redirect) goes
        // to the sink given now and not to the one of the earlier connection.
        sink = Okio.buffer(new CountingSink(_sink));
        // A failed write is thrown to OkHttp, which fails the call instead of sending a short body.
        body.writeTo(sink);
        // Without the flush, bytes could stay in the buffer and never reach _sink.
        sink.flush();
    }

    final class CountingSink extends ForwardingSink {
        public CountingSink(Sink delegate) {
            super(delegate);
        }

        private long bytesWritten;
        private SchedulerTask progressTask;

        @Override
        public final void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // The count accumulates across every write to this sink.
            bytesWritten += byteCount;
            if (listener == null) {
                return;
            }
            // Keeps at most one pending progress update: the previous one is removed from the main
            // handler before posting.
            if (progressTask != null) {
                TaskSchedulers.HandlerScheduler.instance.cancel(progressTask);
            }
            // Bound to the call, so SchedulerTask.run skips the update once the call is canceled.
            progressTask = new SchedulerTask(call, new Runnable() {
                @Override
                public void run() {
                    // Progress values are read here but not passed on to the listener.
                    long written = bytesWritten;
                    contentLength();
                }
            });
            TaskSchedulers.HandlerScheduler.instance.schedule(progressTask);
        }
    }

}
