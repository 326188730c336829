/*
 * Receives the outcome of an enqueued upload request and turns it into an UploadResponse. On a
 * transport failure it maps the IOException to a negative status code and completes the callback
 * directly. On any HTTP response it reads timing and remote address from the RequestStats tag
 * filled by UploadClient's interceptor, parses the body with UploadClient.parseResponse and posts
 * completion through TaskRunner. When no callback is set, the response is closed so its connection
 * is released.
 */
package com.ximalaya.ting.android.upload.http;

import com.ximalaya.ting.android.upload.UploadErrors;
import com.ximalaya.ting.android.upload.utils.TaskRunner;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

final class UploadCallback implements Callback
{
    final ResultCallback callback;
    final UploadClient client;
    final String fileKey;
    final long fileSize;
    final UploadClient.RequestStats stats;

    UploadCallback(UploadClient client, UploadClient.RequestStats stats)
    {
        this.client = client;
        this.stats = stats;

        this.fileKey = null;
        this.fileSize = 0;
        this.callback = null;
    }


    @Override
    public void onFailure(Call call, final IOException e)
    {
        AppMethodBeat.i(32546);
        e.printStackTrace();
        String msg = e.getMessage();
        int statusCode = -1;

        // Branches are tried in order and the first match wins; for example, a
        // SocketTimeoutException whose message begins with "Broken pipe" gets -1005, not -1001,
        // and any other IOException keeps -1.
        if (e instanceof UploadErrors.UploadIOException)
        {
            statusCode = -2;
        } else if (e instanceof UnknownHostException)
        {
            statusCode = -1003;
        } else if (msg != null && msg.indexOf("Broken pipe") == 0)
        {
            statusCode = -1005;
        } else if (e instanceof SocketTimeoutException)
        {
            statusCode = -1001;
        } else if (e instanceof ConnectException)
        {
            statusCode = -1004;
        }

        final HttpUrl headers = call.request().url();

        // complete
        final UploadResponse.RequestBuilder builder = new UploadResponse.RequestBuilder();
        builder.statusCode = statusCode;
        builder.message = e.getMessage();
        builder.headers = headers.host();
        // Still -1 when the interceptor never got past proceed, since it only writes the stats
        // after a response returns.
        builder.elapsedMillis = stats.elapsedMillis;
        builder.fileKey = fileKey;
        builder.fileSize = fileSize;
        UploadResponse response = builder.build();

        if (callback != null)
        {
            callback.complete(response, null);
        }
        AppMethodBeat.o(32546);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException
    {
        AppMethodBeat.i(32547);
        // Stats are read back from the request's Object.class tag rather than from the constructor
        // field; enqueueRequest puts the same RequestStats in both.
        UploadClient.RequestStats stats = (UploadClient.RequestStats) response.request().tag(Object.class);

        final String remoteAddress = stats.remoteAddress;
        final long elapsedMillis = stats.elapsedMillis;

        // callback
        final ResultCallback finalCallback = callback;
        final String finalRemoteAddress = remoteAddress;
        final long finalExtraFileSize = elapsedMillis;

        final String fileKey = this.fileKey;
        final long fileSize = this.fileSize;

        if (finalCallback != null)
        {
            // parse response
            final UploadResponse uploadResponse =
                    UploadClient.parseResponse(response, finalRemoteAddress, finalExtraFileSize, fileKey, fileSize);

            // complete via task runner
            TaskRunner.post(new CompletionRunnable(finalCallback, uploadResponse));
        } else
        {
            // The body is not read on this path, so closing it here frees the connection.
            response.close();
        }
        AppMethodBeat.o(32547);
    }
}
