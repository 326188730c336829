/*
 * The A/B CacheSettings stamps this time on every answer, whether it succeeds or fails.
 */
package com.ximalaya.ting.android.configurecenter.base;

/**
 * A store that fetches from the server; tells when it last got an answer (ms, 0 before any).
 */
public interface IRequest {
    long getLastUpdateTime();
}
