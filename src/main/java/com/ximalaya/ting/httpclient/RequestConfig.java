/*
 * Holds per-request cache settings: refresh and cache flags, an update policy given as
 * UpdatePolicy int constants, a maximum age, a stale allowance and a Variant. CacheVaryMatcher
 * decides whether a cached entry was stored for the same parameters and headers as the current
 * request.
 */
package com.ximalaya.ting.httpclient;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

public final class RequestConfig {
    // update policy, kept as int constants
    public static final class UpdatePolicy {
        public static final int IMMEDIATELY = 2;
        public static final int ON_ERROR = 0 + 1;
        /**
         * values returns a clone, so callers cannot alter this array; the order is ON_ERROR then
         * IMMEDIATELY.
         */
        private static final int[] VALUES = {ON_ERROR, IMMEDIATELY};

        public static int[] values() {
            AppMethodBeat.i(6306);
            int[] values = VALUES.clone();
            AppMethodBeat.o(6306);
            return values;
        }

        protected UpdatePolicy() {
        }
    }

    public boolean forceRefresh;
    public boolean noCache;
    public boolean cacheEnabled;
    public int updatePolicy;
    public long maxAge;
    public boolean allowStale;
    public Variant variant;

    public static final class Variant {
    }

    // checks that the cached params and headers hold the same values as the request's
    public static final class CacheVaryMatcher {
        /**
         * Cached maps may hold extra entries but need at least as many as the request's and must
         * agree on every request key after String.valueOf: request {a=1} matches cached {a="1",
         * b="2"}, while a null request value becomes "null" and matches only that text. An empty
         * request map skips its check, and null requestHeaders are allowed.
         */
        public static boolean matches(Map<String, ?> requestParams, Map<String, String> cachedParams, Map<String, ?> requestHeaders, Map<String, String> cachedHeaders) {
            AppMethodBeat.i(6286);
            if (requestParams.size() > 0) {
                if (cachedParams == null || cachedParams.size() < requestParams.size()) {
                    AppMethodBeat.o(6286);
                    return false;
                }
                for (String k : requestParams.keySet()) {
                    String v1 = String.valueOf(requestParams.get(k));
                    String v2 = cachedParams.get(k);
                    if (!TextUtils.equals(v1, v2)) {
                        AppMethodBeat.o(6286);
                        return false;
                    }
                }
            }
            if (requestHeaders != null && requestHeaders.size() > 0) {
                if (cachedHeaders == null || cachedHeaders.size() < requestHeaders.size()) {
                    AppMethodBeat.o(6286);
                    return false;
                }
                for (String k : requestHeaders.keySet()) {
                    String v1 = String.valueOf(requestHeaders.get(k));
                    String v2 = cachedHeaders.get(k);
                    if (!TextUtils.equals(v1, v2)) {
                        AppMethodBeat.o(6286);
                        return false;
                    }
                }
            }
            AppMethodBeat.o(6286);
            return true;
        }
    }
}
