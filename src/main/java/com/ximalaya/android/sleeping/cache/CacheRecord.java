/*
 * Carries what a caller wants cached for one request: the key URL, its lifetime in seconds, and
 * whether a version-change cleanup may purge it.
 */
package com.ximalaya.android.sleeping.cache;

public final class CacheRecord {

    public String url;
    public long expireTime;
    public boolean deleteable;

    /**
     * @param expireTime 缓存有效时长(s)
     */
    public CacheRecord(String url, long expireTime, boolean deleteable){
        this.url = url;
        this.expireTime = expireTime;
        this.deleteable = deleteable;
    }
}
