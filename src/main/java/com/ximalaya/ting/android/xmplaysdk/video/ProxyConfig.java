/*
 * Immutable proxy settings taken from a Builder; shouldCache uses them to decide for each URL
 * whether caching applies.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import android.content.Context;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Set;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class ProxyConfig {

    public final Context context;
    public final boolean enabled;
    public final long preloadSize;
    public final long cacheSize;
    // Matched against the lowercased URL, so an entry can only match if it is written in
    // lowercase.
    private final Set<String> blockedKeywords;

    ProxyConfig(Builder builder) {
        this.context = builder.context;
        this.enabled = builder.enabled;
        this.blockedKeywords = builder.blockedKeywords;
        this.preloadSize = builder.preloadSize;
        this.cacheSize = builder.cacheSize;
    }

    public final boolean shouldCache(String url) {
        AppMethodBeat.i(41270);
        if (!enabled) {
            AppMethodBeat.o(41270);
            return false;
        }
        if (blockedKeywords == null) {
            AppMethodBeat.o(41270);
            return true;
        }
        String lowerCaseUrl = url.toLowerCase();
        for (String blocked : blockedKeywords) {
            if (lowerCaseUrl.contains(blocked)) {
                AppMethodBeat.o(41270);
                return false;
            }
        }
        AppMethodBeat.o(41270);
        return true;
    }


    /**
     * Builder for configuring the proxy.
     *
     */
    public static final class Builder {
        Context context;
        boolean enabled = true;
        Set<String> blockedKeywords;
        /**
         * Defaults to 1,048,576 bytes of preload and 209,715,200 bytes of cache.
         */
        long preloadSize = 1 << 20;//1MB
        long cacheSize = 200 << 20;//200MB


        /**
         * Creates the builder.
         *
         * @param context The context.
         */
        public Builder(Context context) {
            this.context = context;
        }

    }
}
