/*
 * Static helper only: the private constructor blocks instances, and encode delegates straight to
 * android.util.Base64.
 */
package com.ximalaya.ting.android.apm;

import android.util.Base64;

/** Turns bytes into one line of text (Base64, no line breaks) for the line-based stat files. */
public final class ByteEncoder {
    private ByteEncoder() {
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
