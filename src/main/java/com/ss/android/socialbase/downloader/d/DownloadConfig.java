/*
 * Process-wide static downloader settings, given defaults when the class loads. The string fields
 * are volatile so a value written on one thread is seen by others.
 */
package com.ss.android.socialbase.downloader.d;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

public final class DownloadConfig {
    public static final JSONObject extraInfo;
    public static volatile String downloadDir;
    public static volatile String hostName;
    public static volatile String packageName;
    public static long maxTotalSize;
    public static long minChunkSize;
    public static long chunkSizeLimit;
    public static long maxCacheSize;
    public static long smallFileThreshold;

    static {
        AppMethodBeat.i(20742);
        downloadDir = "";
        hostName = "";
        packageName = "";
        // 512000 is 500 × 1024, 5242880 is 5 × 1024 × 1024, 31457280 is 30 × 1024 × 1024 and
        // 10485760 is 10 × 1024 × 1024.
        smallFileThreshold = 512000L;
        minChunkSize = 50L;
        chunkSizeLimit = 5242880L;
        maxTotalSize = 31457280L;
        maxCacheSize = 10485760L;
        extraInfo = new JSONObject();
        AppMethodBeat.o(20742);
    }

    public static void setDownloadDir(String dir) {
        AppMethodBeat.i(20741);
        // Null or empty input is ignored, keeping the current directory instead of clearing it.
        if (TextUtils.isEmpty(dir)) {
            AppMethodBeat.o(20741);
            return;
        }
        downloadDir = dir;
        AppMethodBeat.o(20741);
    }
}
