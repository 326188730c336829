package com.ss.android.socialbase.appdownloader.util;

/**
 * Stand-in for the app-downloader SDK's settings decryptor (not in the repo, not on Maven
 * Central). It decodes nothing and restores no hidden value: it hands back its first argument.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static String decrypt(String value, String key) {
        return value;
    }
}
