/*
 * Closes a resource while swallowing any Exception and skipping null, so cleanup can run in
 * finally blocks without throwing. EMPTY_BYTES is a shared zero-length array.
 */
package com.ximalaya.ting.android.openplatform.util;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.Closeable;

public final class IoUtil {

    public static final byte[] EMPTY_BYTES = new byte[0];

    public static void closeQuietly(Closeable closable) {
        AppMethodBeat.i(40357);
        try {
            if (closable != null) {
                closable.close();
            }
        } catch (Exception e) {
            // ignore
        }
        AppMethodBeat.o(40357);
    }
}
