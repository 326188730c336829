/*
 * Stream helpers. readToString drains a stream into a growable byte buffer and decodes it as UTF-8
 * without an extra copy of the bytes. closeQuietly closes any Closeable while swallowing every
 * exception, so callers can use it inside finally blocks.
 */
package com.ximalaya.ting.android.hybridview.util;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class IoUtils {

    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    /**
     * Reads until end of stream. available() only sizes the first buffers; when it reports 0, the
     * read buffer falls back to 8192 bytes and the output buffer grows as bytes arrive.
     */
    public static String readToString(InputStream inStream) throws IOException {
        AppMethodBeat.i(39023);
        int available = inStream.available();
        ExposedByteArrayOutputStream bufOut = new ExposedByteArrayOutputStream(Math.max(0, available));
        byte[] readBuffer = new byte[available > 0 ? available : 8192];

        int len;
        while((len = inStream.read(readBuffer)) != -1) {
            bufOut.write(readBuffer, 0, len);
        }

        // The array from getBuffer may be longer than the data written, so only size() bytes are
        // decoded.
        String data = new String(bufOut.getBuffer(), 0, bufOut.size(), "UTF-8");
        AppMethodBeat.o(39023);
        return data;
    }

    public static void closeQuietly(Closeable closeable) {
        AppMethodBeat.i(39024);
        if(closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignored
            }
            AppMethodBeat.o(39024);
        } else {
            AppMethodBeat.o(39024);
        }
    }


    public static final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {

        public ExposedByteArrayOutputStream(int size) {
            super(size);
        }

        @Override
        public final synchronized byte[] toByteArray() {
            AppMethodBeat.i(39045);
            // When the buffer is exactly full, the internal array itself is returned, so the
            // caller shares it instead of getting a copy.
            if(count == buf.length) {
                byte[] ret = buf;
                AppMethodBeat.o(39045);
                return ret;
            }

            byte[] tempByte = super.toByteArray();
            AppMethodBeat.o(39045);
            return tempByte;
        }

        // Returns the internal buffer without copying it
        public final byte[] getBuffer() { return buf; }
    }

}
