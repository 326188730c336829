/*
 * Wraps an HttpConnector supplied by the host and forwards each call to it when one is present.
 * When it is absent, the class falls back to defaults: a plain HttpURLConnection for
 * openConnection2, null headers, and a disconnected state.
 */
package com.ximalaya.android.resource.offline.config;

import com.ximalaya.android.resource.offline.HttpConnector;
import com.ximalaya.android.resource.offline.utils.OfflineLog;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public final class ConnectionDelegate implements HttpConnector {
    /**
     * May be null; each method checks it before use.
     */
    private HttpConnector delegate;

    public ConnectionDelegate(HttpConnector delegate) {
        this.delegate = delegate;
    }

    @Override
    public final HttpURLConnection openConnection2(String url, long startOffset) {
        AppMethodBeat.i(2051);
        HttpURLConnection ret = null;
        try {
            if (delegate != null) {
                ret = delegate.openConnection2(url, startOffset);
            }
            // Reached when there is no delegate, or when the delegate returned null, so the host
            // can decline a single request and still get the default connection.
            if (ret == null) {
                URL downloadUrl = new URL(url);
                ret = (HttpURLConnection) downloadUrl.openConnection();
                ret.setConnectTimeout(10 * 1000);
                ret.setRequestProperty("Accept", "*/*");
                // Asks the server for the bytes from startOffset to the end, which lets a download
                // resume. For example, startOffset 2048 gives "bytes=2048-". Locale.US keeps the
                // digits ASCII.
                String range = String.format(Locale.US, "bytes=%d-", startOffset);
                ret.setRequestProperty("Range", range);
            }
        } catch (Exception e) {
            // A failure such as a malformed URL is only logged, and the method returns whatever
            // ret holds. That is null if opening failed, or a connection that is only partly
            // configured if a later step threw.
            OfflineLog.error(e.getMessage());
        }

        AppMethodBeat.o(2051);
        return ret;
    }

    @Override
    public final Map<String, String> getHeaders() {
        AppMethodBeat.i(2050);
        Map<String, String> ret = null;
        if (delegate != null) {
            ret = delegate.getHeaders();
        }
        AppMethodBeat.o(2050);
        return ret;
    }

    @Override
    public final boolean isConnected() {
        AppMethodBeat.i(2052);
        // Without a delegate the network is reported as not connected, which makes
        // ResourceEnv.getCheckUrl pick getHost over getHostMcd.
        boolean ret = false;
        if (delegate != null) {
            ret = delegate.isConnected();
        }
        AppMethodBeat.o(2052);
        return ret;
    }
}
