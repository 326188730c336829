/*
 * Null-tolerant close helper. A null argument does nothing. An IOException from close is printed
 * and swallowed; other runtime exceptions still propagate.
 */
package com.ximalaya.ting.android.xmriskdatacollector.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a stream or reader if there is one, ignoring a failure to close.
 */
public class CloseUtils {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
