/*
 * Holds no logic: a non-instantiable holder for Info, a mutable record whose one public field
 * callers fill in and read.
 */
package com.ximalaya.ting.android.openplatform.util;

/**
 * What a network prompt before a download is about.
 */
public final class NetworkPrompt {

    private NetworkPrompt() {
    }

    public static final class Info {
        /** NetworkUtil's network state when the prompt was made. */
        public int networkType;
    }
}
