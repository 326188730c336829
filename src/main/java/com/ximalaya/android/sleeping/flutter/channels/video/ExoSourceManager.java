package com.ximalaya.android.sleeping.flutter.channels.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.g.a.h;
import com.google.android.exoplayer2.g.a.p;
import com.google.android.exoplayer2.g.a.q;
import com.google.android.exoplayer2.g.i;
import com.google.android.exoplayer2.g.n;
import com.google.android.exoplayer2.g.r;
import com.google.android.exoplayer2.g.v;
import com.google.android.exoplayer2.h.ad;
import com.ximalaya.android.sleeping.flutter.channels.video.http.CustomHttpSourceFactory;

import java.io.File;
import java.util.Map;
import java.util.NavigableSet;

/**
 * Builds data source factories for one player. The cache and the provider are static, so they are
 * shared by every instance.
 */
public final class ExoSourceManager {

    Context context;

    String url;
    private Map<String, String> headers;
    private boolean cacheComplete = false;

    private static com.google.android.exoplayer2.g.a.a_2 cache;
    private static boolean useOkHttp;

    static MediaSourceProvider mediaSourceProvider;

    private ExoSourceManager(Context context) {
        // Keeps only the application context, so no Activity outlives the player.
        this.context = context.getApplicationContext();
        this.headers = null;
    }

    public static ExoSourceManager create(Context context) {
        return new ExoSourceManager(context);
    }

    /**
     * Synchronized so that concurrent first calls create at most one cache in "<cacheDir>/exo".
     * When q.b reports true for that folder, nothing is created, null is returned, and the next
     * call checks again.
     */
    private synchronized static com.google.android.exoplayer2.g.a.a_2 getCache(Context context) {
        String path = context.getCacheDir().getAbsolutePath();
        if (cache == null) {
            String exoPath = path + File.separator + "exo";
            if (!q.b(new File(exoPath))) {
                cache = new q(new File(exoPath), new p());
            }
            return cache;
        } else {
            return cache;
        }
    }

    /**
     * 请求缓存
     */
    final i.a_2 buildCacheDataSourceFactory(Context context) {
        com.google.android.exoplayer2.g.a.a_2 cache = getCache(context);
        if (cache != null) {
            String u = url;
            if (TextUtils.isEmpty(u)) {
                // An empty URL counts as fully cached.
                cacheComplete = true;
            } else {
                Uri uri = Uri.parse(u);
                String key = com.google.android.exoplayer2.g.a.i.a(uri);
                if (TextUtils.isEmpty(key)) {
                    cacheComplete = false;
                } else {
                    NavigableSet<h> spans = cache.a(key);
                    long contentLength = 0L;
                    long currentLength = 0L;
                    if (spans.size() == 0) {
                        cacheComplete = false;
                    } else {
                        contentLength = cache.c(key).b("exo_len");
                        for (h spanCached : spans) {
                            currentLength += cache.b(key, spanCached.b, spanCached.c);
                        }
                        // Complete once the bytes summed over all spans reach "exo_len". For
                        // example, spans of 400 and 600 against a length of 1000 give true.
                        cacheComplete = currentLength >= contentLength;
                    }
                }
            }

            // The shared cache takes part only on this path. Without a cache the default factory
            // is returned directly.
            return new com.google.android.exoplayer2.g.a.e(cache, buildDefaultDataSourceFactory(context));
        }
        return buildDefaultDataSourceFactory(context);
    }

    /**
     * 创建非自定义
     */
    private i.a_2 buildDefaultDataSourceFactory(Context context) {
        return new com.google.android.exoplayer2.g.p(context, new n(), buildHttpDataSourceFactory(context));
    }

    /**
     * 构建http请求
     */
    final i.a_2 buildHttpDataSourceFactory(Context context) {
        // The flag is read from the headers map. Since every entry is then copied onto the
        // factory, the "allowCrossProtocolRedirects" key is sent as a request header too.
        boolean allowCrossProtocolRedirects = false;
        //设置  allowCrossProtocolRedirects,支持http转https
        if (headers != null && headers.size() > 0) {
            String crossProtocol = headers.get("allowCrossProtocolRedirects");
            allowCrossProtocolRedirects = "true".equals(crossProtocol);
        }
        // Both branches apply the same headers and redirect flag; only the factory class differs.
        if (useOkHttp) {
            v.a_2 sourceFactory = new CustomHttpSourceFactory(ad.a(context, "ExoSourceManager"),
                    new n(), allowCrossProtocolRedirects);
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    sourceFactory.a.a(header.getKey(), header.getValue());
                }
            }
            return sourceFactory;
        } else {
            v.a_2 sourceFactory =
                    new r(ad.a(context, "ExoSourceManager"),
                            new n(), allowCrossProtocolRedirects);
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    sourceFactory.a.a(header.getKey(), header.getValue());
                }
            }
            return sourceFactory;
        }
    }
}
