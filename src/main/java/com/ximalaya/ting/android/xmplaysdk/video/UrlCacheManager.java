/*
 * A process-wide registry of DataFetcher objects keyed by URL without its query string, created
 * lazily and shared across threads through a ConcurrentHashMap. removeCache strips the query the
 * same way before removing an entry.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("WeakerAccess")
public class UrlCacheManager {
    private static volatile UrlCacheManager instance;
    /**
     * Keys are query-stripped URLs, matching the key that removeCache computes.
     */
    ConcurrentHashMap<String, DataFetcher> cache;

    private UrlCacheManager() {
        AppMethodBeat.i(41277);
        cache = new ConcurrentHashMap<>();
        AppMethodBeat.o(41277);
    }

    public static UrlCacheManager getInstance() {
        AppMethodBeat.i(41278);
        if (instance == null) {
            synchronized (UrlCacheManager.class) {
                if (instance == null) {
                    instance = new UrlCacheManager();
                }
            }
        }
        AppMethodBeat.o(41278);
        return instance;
    }

    //移除缓存
    public final void removeCache(String url) {
        AppMethodBeat.i(41279);
        if (TextUtils.isEmpty(url)) {
            AppMethodBeat.o(41279);
            return;
        }
        // Stripping first means any query variant of the same URL removes the same entry.
        url = stripQuery(url);
        if (TextUtils.isEmpty(url)) {
            AppMethodBeat.o(41279);
            return;
        }
        cache.remove(url);
        AppMethodBeat.o(41279);
    }

    static String stripQuery(String url) {
        AppMethodBeat.i(41280);
        String result = url;
        if (TextUtils.isEmpty(url)) {
            AppMethodBeat.o(41280);
            return result;
        }
        int endIndex = url.indexOf("?");
        if (endIndex > 0) {
            result = url.substring(0, endIndex);
            AppMethodBeat.o(41280);
            return result;
        }
        AppMethodBeat.o(41280);
        return result;
    }
}
