/*
 * Plugs into ExoPlayer's HttpDataSource.BaseFactory, which keeps the default request properties
 * and calls createDataSourceInternal for each new source. This subclass builds every source
 * through a fresh DefaultHttpDataSource.Factory with the three settings given at construction.
 */
package com.ximalaya.android.sleeping.flutter.channels.video.http;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * HTTP data sources for the video player: each source gets the user agent, the redirect flag, the
 * factory's default request properties and the transfer listener.
 */
public final class CustomHttpSourceFactory extends HttpDataSource.BaseFactory {
    private final String userAgent;
    private final TransferListener listener;
    private final boolean allowCrossProtocolRedirects;

    public CustomHttpSourceFactory(String userAgent, TransferListener listener, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.listener = listener;
        // This flag decides whether a redirect may switch between http and https.
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        // Each source gets the snapshot of the default properties taken when that source is
        // created, not a live view of them.
        return new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setAllowCrossProtocolRedirects(allowCrossProtocolRedirects)
                .setDefaultRequestProperties(defaultRequestProperties.getSnapshot())
                .setTransferListener(listener)
                .createDataSource();
    }
}
