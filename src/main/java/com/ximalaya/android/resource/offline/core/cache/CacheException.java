package com.ximalaya.android.resource.offline.core.cache;

/**
 * Unchecked failure while caching file entries (ResourceCleaner.cacheAll).
 */
public final class CacheException extends RuntimeException {
}
