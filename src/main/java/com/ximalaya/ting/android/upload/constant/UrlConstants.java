/*
 * Statistics endpoints built on UrlProvider.getHost at each call, so they follow later changes to
 * hostOverride and the environment. The backup URL only adds "/backup" to the path.
 */
package com.ximalaya.ting.android.upload.constant;

import com.ximalaya.ting.android.upload.common.UrlProvider;

/**
 * Where upload statistics are sent.
 */
public final class UrlConstants {
    private UrlConstants() {
    }

    public static String primaryUrl() {
        return UrlProvider.getHost() + "clamper-stat/upload";
    }

    public static String backupUrl() {
        return UrlProvider.getHost() + "clamper-stat/upload/backup";
    }
}
