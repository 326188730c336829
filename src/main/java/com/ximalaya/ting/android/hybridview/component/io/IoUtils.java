package com.ximalaya.ting.android.hybridview.component.io;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static utilities for io code.
 * 
 */
public final class IoUtils {

    
    /**
     * ByteArrayOutputStream that exposes its internal buffer.
     */
    public static final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {

        public ExposedByteArrayOutputStream(int size) {
            super(size);
        }

        /**
         * When the buffer is exactly full, this returns the stream's own array rather than a copy,
         * so writes to the returned array also change the stream's contents.
         */
        @Override
        public final synchronized byte[] toByteArray() {
            AppMethodBeat.i(32351);
            if (this.count == this.buf.length) {
                // return the actual buffer without a copy
                byte[] bytes = this.buf;
                AppMethodBeat.o(32351);
                return bytes;
            }
            byte[] bytes = super.toByteArray();
            AppMethodBeat.o(32351);
            return bytes;
        }

        /**
         * Returns the internal buffer. The contents of the buffer is
         * valid up until index {@code size()} - 1. This call is
         * non-destructive.
         *
         * @return the internal buffer.
         */
        public final byte[] getBuffer() {
            return this.buf;
        }
    }

    /**
     * One shared zero-length array. Callers can return it instead of allocating a new empty array
     * each time.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    
    /**
     * Uses {@code buffer} as a temporary buffer to copy all of the bytes
     * available from {@code in} to {@code out}.
     *
     * @param in the stream to read data from
     * @param out the stream to write data to
     * @param buffer scratch space; its size placed an upper bound on the
     *      number of bytes that can be transferred per cycle
     * @throws IOException if one of the streams throws
     */
    public static void copy(InputStream in, OutputStream out, byte[] buffer)
            throws IOException {
        AppMethodBeat.i(32394);
        // The buffer must not be empty: reading into a zero-length array returns 0, never -1, so
        // the loop would not end. Neither stream is closed or flushed here.
        int c;
        while ((c = in.read(buffer)) != -1) {
            out.write(buffer, 0, c);
        }
        AppMethodBeat.o(32394);
    }

    
    /**
     * Read fully the given {@code InputStream} and returns its content
     * decoded as UTF-8. The stream will not be closed.
     *
     * @param inputStream the input stream to be read.
     * @return the stream content as a string.
     * @throws IOException on error reading input.
     */
    public static String readString(InputStream inputStream) throws IOException {
        AppMethodBeat.i(32395);
        /*
         * This medium-sized buffer will accommodate most requests with a
         * single read() per 8k of data.
         */
        final int size = inputStream.available();
        // available() is only an estimate and may be 0. For example, 0 gives an output that starts
        // with no capacity and grows, plus an 8192-byte scratch buffer.
        final ExposedByteArrayOutputStream expandableBuffer = new ExposedByteArrayOutputStream(Math.max(0, size));
        byte[] buffer = new byte[(size <= 0) ? 8192 : size];

        while(true) {
            int read = inputStream.read(buffer);
            if (read == -1) {
                // Decodes straight from the internal buffer up to size(), which avoids the copy
                // toByteArray() could make.
                String content = new String(expandableBuffer.getBuffer(), 0, expandableBuffer.size(), "UTF-8");
                AppMethodBeat.o(32395);
                return content;
            }
            expandableBuffer.write(buffer, 0, read);
        }
    }

    
    /**
     * Closes {@code closeable}, ignoring any exceptions. Does
     * nothing if {@code closeable} is null.
     *
     * @param closeable the {@link Closeable} instance to close.
     */
    public static void closeQuietly(Closeable closeable) {
        AppMethodBeat.i(32396);
        // Only Exception is caught, so an Error thrown by close() still propagates.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
        AppMethodBeat.o(32396);
    }
}
