/*
 * Holds immutable settings for a media data cache, built through the nested Builder, which fills
 * defaults and hands itself to the private constructor. The one piece that changes after building
 * is the cache directory, which getCacheDir resolves on first use under the application's external
 * cache directory and creates if absent.
 */
package com.ximalaya.ting.media.data;

import android.content.Context;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;

public final class CacheConfig {

    public final String name;
    public final long maxCacheSize;
    public final long maxFileSize;
    public final boolean preload;
    public final int timeoutMs;
    public final FetchListener listener;
    public final String userAgent;
    public final Context context;
    public final boolean diskCacheEnabled;
    private File cacheDir;

    /**
     * Only Builder.build calls this, and every builder field is copied here, so changing the
     * builder afterwards does not change a built config.
     */
    private CacheConfig(Builder builder) {
        this.name = builder.name;
        this.userAgent = builder.userAgent;
        this.context = builder.context;
        this.diskCacheEnabled = builder.diskCacheEnabled;
        this.maxCacheSize = builder.maxCacheSize;
        this.maxFileSize = builder.maxFileSize;
        this.preload = builder.preload;
        this.timeoutMs = builder.timeoutMs;
        this.listener = builder.listener;
    }

    public final File getCacheDir() {
        AppMethodBeat.i(44442);
        File file;
        // After the first call the stored File is returned directly, so the directory is resolved
        // and created only once per config.
        if (this.cacheDir != null) {
            file = this.cacheDir;
            AppMethodBeat.o(44442);
            return file;
        }
        this.cacheDir = new File(this.context.getExternalCacheDir(), this.name);
        if (!this.cacheDir.exists() || !this.cacheDir.isDirectory()) {
            this.cacheDir.mkdirs();
        }
        file = this.cacheDir;
        AppMethodBeat.o(44442);
        return file;
    }

    public static final class Builder {

        public String userAgent;
        public long maxCacheSize;
        public long maxFileSize;
        public boolean preload;
        public String name = "MediaData";
        public int timeoutMs;
        public FetchListener listener;
        Context context;
        boolean diskCacheEnabled = true;

        public Builder(Context context) {
            AppMethodBeat.i(44484);
            // 2097152 is 2 × 1024 × 1024, 209715200 is 200 × 1024 × 1024, and 600000 ms is ten
            // minutes.
            this.maxCacheSize = 2097152;
            this.maxFileSize = 209715200;
            this.timeoutMs = 600000;
            // Keeping the application context rather than the caller's lets the config live on
            // without holding an activity.
            this.context = context.getApplicationContext();
            AppMethodBeat.o(44484);
        }

        public final CacheConfig build() {
            AppMethodBeat.i(44485);
            CacheConfig cacheConfig = new CacheConfig(this);
            AppMethodBeat.o(44485);
            return cacheConfig;
        }
    }
}
