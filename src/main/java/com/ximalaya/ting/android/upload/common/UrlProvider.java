/*
 * Builds every upload-server URL from a base host that always ends in a slash. getHost picks the
 * base from hostOverride or the environment id. host() lets a non-empty per-object host win over
 * that base. The token URLs always use getHost, while the block and merge URLs go through host()
 * and so follow the host given with the object.
 */
package com.ximalaya.ting.android.upload.common;

import android.text.TextUtils;

/**
 * URLs of the upload server. The host follows the environment (1 online, 6 uat, any other test);
 * {@link #hostOverride}, when set, replaces it (a local run points it at its own server). An upload
 * host given with the object replaces the environment host for blocks and merging.
 */
public final class UrlProvider {
    /**
     * Volatile, so a value set by setEnvironment on one thread is seen by URL builders on other
     * threads. Defaults to 1.
     */
    private static volatile int environment = 1;
    public static volatile String hostOverride;

    private UrlProvider() {
    }

    public static void setEnvironment(int environmentId) {
        environment = environmentId;
    }

    public static String getHost() {
        // Read once into a local, so the null check and the returned value agree even if another
        // thread changes hostOverride in between.
        String override = hostOverride;
        if (override != null) {
            // A slash is added only when missing: "h" becomes "h/", while "h/" is kept as is.
            return override.endsWith("/") ? override : override + "/";
        }
        if (environment == 1) {
            return "http://upload.ximalaya.com/";
        }
        return environment == 6 ? "http://upload.uat.ximalaya.com/" : "http://upload.test.ximalaya.com/";
    }

    private static String host(String uploadHost) {
        // Both null and empty fall back to getHost, so hostOverride or the environment host still
        // applies.
        if (TextUtils.isEmpty(uploadHost)) {
            return getHost();
        }
        return uploadHost.endsWith("/") ? uploadHost : uploadHost + "/";
    }

    /** Where the upload token is requested. */
    public static String createMkFileUrl() {
        return getHost() + "clamper-token/token/put";
    }

    public static String createBlockUrl(String uploadHost) {
        return host(uploadHost) + "clamper-server/mkblk";
    }

    public static String createUrl(String uploadHost, long fileSize, String fileKey) {
        // fileSize and fileKey are appended as given, with no encoding. With hostOverride "h" and
        // no upload host, createUrl(null, 1024, "k") gives "h/clamper-server/mkfile/1024/ext/k".
        return host(uploadHost) + "clamper-server/mkfile/" + fileSize + "/ext/" + fileKey;
    }

    /** For large files, merged by the server in the background. */
    public static String createUrlAlt(String uploadHost, long fileSize, String fileKey) {
        return host(uploadHost) + "clamper-server/mkfile/async/" + fileSize + "/ext/" + fileKey;
    }

    /** Token request of the signed upload API. */
    public static String getTokenUrl() {
        return getHost() + "xfm-upload/token";
    }

    /** The upload domain named by the token answer, else the environment host. */
    public static String getPutBlockUrl(String uploadDomain) {
        return host(uploadDomain) + "xfm-upload/block";
    }

    public static String getMkFileUrl(String uploadDomain) {
        return host(uploadDomain) + "xfm-upload/merge";
    }
}
