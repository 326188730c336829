/*
 * Builds the ExoPlayer DataSource factories that ExoVideoPlayer loads video through, placing a
 * disk cache in front of a default local-or-HTTP source. Each instance keeps the application
 * context, the url to cache and optional request headers. The SimpleCache, the HTTP stack choice
 * and the mediaSourceProvider are static and shared by all instances. The caller sets url before
 * calling buildCacheDataSourceFactory, which also records whether that url is already fully
 * cached.
 */
package com.ximalaya.android.sleeping.flutter.channels.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.ximalaya.android.sleeping.flutter.channels.video.http.CustomHttpSourceFactory;

import java.io.File;
import java.util.Map;
import java.util.NavigableSet;

public final class ExoSourceManager {

    /**
     * Holds the application context taken in the constructor, so a manager never keeps an Activity
     * alive.
     */
    Context context;

    /**
     * Set by ExoVideoPlayer before each factory build; it is read only to work out the cache key
     * and completeness.
     */
    String url;
    /**
     * When present, every entry is sent as a default request header, and the
     * "allowCrossProtocolRedirects" entry also switches on redirects between http and https.
     */
    private Map<String, String> headers;
    /**
     * Written by buildCacheDataSourceFactory: true for an empty url or when the cached bytes reach
     * the recorded length.
     */
    private boolean cacheComplete = false;

    /**
     * One cache is shared by every manager in the process, because SimpleCache allows only one
     * instance per folder.
     */
    private static Cache cache;
    /**
     * Chooses CustomHttpSourceFactory when true and DefaultHttpDataSource.Factory when false.
     */
    private static boolean useOkHttp;

    /**
     * When set, ExoVideoPlayer plays the source it returns and skips the url-based factories.
     */
    static MediaSourceProvider mediaSourceProvider;

    private ExoSourceManager(Context context) {
        this.context = context.getApplicationContext();
        this.headers = null;
    }

    public static ExoSourceManager create(Context context) {
        return new ExoSourceManager(context);
    }

    /**
     * Synchronized so that concurrent first calls create at most one cache in "<cacheDir>/exo".
     * When SimpleCache.isCacheFolderLocked reports true for that folder, nothing is created, null is returned, and the next
     * call checks again.
     */
    private synchronized static Cache getCache(Context context) {
        String path = context.getCacheDir().getAbsolutePath();
        if (cache == null) {
            String exoPath = path + File.separator + "exo";
            if (!SimpleCache.isCacheFolderLocked(new File(exoPath))) {
                // NoOpCacheEvictor means the cache itself never removes entries.
                cache = new SimpleCache(new File(exoPath), new NoOpCacheEvictor());
            }
            return cache;
        } else {
            return cache;
        }
    }

    /**
     * 请求缓存
     */
    final DataSource.Factory buildCacheDataSourceFactory(Context context) {
        // A null cache, for example while the folder is locked, falls through to the uncached
        // factory at the end.
        Cache cache = getCache(context);
        if (cache != null) {
            String u = url;
            if (TextUtils.isEmpty(u)) {
                cacheComplete = true;
            } else {
                Uri uri = Uri.parse(u);
                // The default key factory uses the DataSpec's key if it has one and otherwise the
                // full URI string, so the same url always maps to the same cached entry.
                String key = CacheKeyFactory.DEFAULT.buildCacheKey(new DataSpec(uri));
                if (TextUtils.isEmpty(key)) {
                    cacheComplete = false;
                } else {
                    NavigableSet<CacheSpan> spans = cache.getCachedSpans(key);
                    long contentLength = 0L;
                    long currentLength = 0L;
                    if (spans.size() == 0) {
                        cacheComplete = false;
                    } else {
                        // "exo_len" is the total length stored with the cached content. When no
                        // length was stored, C.LENGTH_UNSET (-1) comes back, and any cached span
                        // then counts as complete.
                        contentLength = cache.getContentMetadata(key).get("exo_len", C.LENGTH_UNSET);
                        for (CacheSpan spanCached : spans) {
                            currentLength += cache.getCachedLength(key, spanCached.position, spanCached.length);
                        }
                        // Example: spans covering bytes 0–999 and 1000–2499 add up to 2500; with
                        // an exo_len of 2500, 2500 >= 2500 gives true.
                        cacheComplete = currentLength >= contentLength;
                    }
                }
            }

            // Reads are served from the cache where possible; the rest comes from the default
            // factory, and the fetched bytes are written to the cache as they are read.
            return new CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(buildDefaultDataSourceFactory(context));
        }
        return buildDefaultDataSourceFactory(context);
    }

    /**
     * 创建非自定义
     */
    private DataSource.Factory buildDefaultDataSourceFactory(Context context) {
        // DefaultDataSourceFactory serves file, asset and content URIs itself and hands http(s)
        // URIs to the HTTP factory built below.
        return new DefaultDataSourceFactory(context, new DefaultBandwidthMeter.Builder(context).build(), buildHttpDataSourceFactory(context));
    }

    /**
     * 构建http请求
     */
    final DataSource.Factory buildHttpDataSourceFactory(Context context) {
        boolean allowCrossProtocolRedirects = false;
        //设置  allowCrossProtocolRedirects,支持http转https
        if (headers != null && headers.size() > 0) {
            // Only the exact string "true" enables redirects; a missing key or any other value
            // leaves them off.
            String crossProtocol = headers.get("allowCrossProtocolRedirects");
            allowCrossProtocolRedirects = "true".equals(crossProtocol);
        }
        if (useOkHttp) {
            HttpDataSource.Factory sourceFactory = new CustomHttpSourceFactory(Util.getUserAgent(context, "ExoSourceManager"),
                    new DefaultBandwidthMeter.Builder(context).build(), allowCrossProtocolRedirects);
            if (headers != null && headers.size() > 0) {
                sourceFactory.setDefaultRequestProperties(headers);
            }
            return sourceFactory;
        } else {
            // The bandwidth meter is attached as a transfer listener, so it measures the bytes
            // moved by this factory's sources.
            HttpDataSource.Factory sourceFactory = new DefaultHttpDataSource.Factory()
                    .setUserAgent(Util.getUserAgent(context, "ExoSourceManager"))
                    .setTransferListener(new DefaultBandwidthMeter.Builder(context).build())
                    .setAllowCrossProtocolRedirects(allowCrossProtocolRedirects);
            if (headers != null && headers.size() > 0) {
                sourceFactory.setDefaultRequestProperties(headers);
            }
            return sourceFactory;
        }
    }
}
