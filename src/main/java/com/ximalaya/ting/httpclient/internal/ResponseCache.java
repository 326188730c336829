/*
 * Caches responses by URL in two levels: an in-memory LruCache in front of the CacheStore on disk.
 * get returns null if the config disables caching, nothing is stored, the entry is older than
 * maxAge, or the stored params and headers fail RequestConfig.CacheVaryMatcher. A disk hit is
 * copied into memory before these checks. A full hit refreshes the disk entry's update_time.
 */
package com.ximalaya.ting.httpclient.internal;

import android.content.Context;
import android.util.LruCache;

import com.ximalaya.ting.httpclient.RequestConfig;
import com.ximalaya.ting.httpclient.internal.cursor.CachedResponse;

import java.util.HashMap;
import java.util.Map;

public final class ResponseCache {

    public ResponseCache(Context context, int memorySize, int maxDiskSize) {
        store = new CacheStore(context, maxDiskSize);
        memory = new LruCache<String, CachedResponse>(memorySize) {
            @Override
            protected int sizeOf(String key, CachedResponse value) {
                int size = 0;
                if (value.url != null) {
                    size += value.url.getBytes().length;
                }
                size += 4;
                if (value.params != null) {
                    for (Map.Entry<String, String> entry : value.params.entrySet()) {
                        size += entry.getKey().getBytes().length + entry.getValue().getBytes().length;
                    }
                }
                if (value.headers != null) {
                    for (Map.Entry<String, String> entry : value.headers.entrySet()) {
                        size += entry.getKey().getBytes().length + entry.getValue().getBytes().length;
                    }
                }
                size += 4;
                if (value.body != null) {
                    size += value.body.getBytes().length;
                }
                if (value.responseHeaders != null) {
                    for (Map.Entry<String, String> entry : value.responseHeaders.entrySet()) {
                        size += entry.getKey().getBytes().length + entry.getValue().getBytes().length;
                    }
                }
                size += 8;
                return size;
            }
        };
    }

    public CachedResponse get(String url, Map<String, ?> params, Map<String, ?> headers, RequestConfig policy) {
        if (policy.noCache) {
            return null;
        }
        CachedResponse response = memory.get(url);
        if (response == null) {
            response = store.loadEntry(url);
            if (response == null) {
                return null;
            }
            memory.put(url, response);
        }
        // maxAge is in seconds. With maxAge 60, an entry updated more than 60000 ms ago is
        // rejected but stays in memory and on disk.
        if (System.currentTimeMillis() - response.updateTime > policy.maxAge * 1000L) {
            return null;
        }
        // Each map is copied into a HashMap before matching. params is copied without a null
        // check, so callers must pass a non-null params map.
        if (!RequestConfig.CacheVaryMatcher.matches(
                new HashMap<>(params),
                response.params == null ? null : new HashMap<>(response.params),
                headers == null ? null : new HashMap<>(headers),
                response.headers == null ? null : new HashMap<>(response.headers))) {
            return null;
        }
        // Only a full match refreshes the disk timestamp. The memory LRU order was already updated
        // by memory.get or memory.put.
        store.markUsed(response.id);
        return response;

    }

    public CacheStore store;
    public LruCache<String, CachedResponse> memory;
}
