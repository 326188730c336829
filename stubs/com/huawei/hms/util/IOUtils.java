package com.huawei.hms.util;

import java.io.Closeable;

/** Stand-in for the HMS SDK's IO helper (Huawei repository only, not in the repo). */
public final class IOUtils {
    private IOUtils() {
    }

    /** Closes the stream, ignoring null and the error a close may give. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
