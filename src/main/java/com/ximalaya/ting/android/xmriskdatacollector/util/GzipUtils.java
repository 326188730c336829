/*
 * Gzip-compresses and decompresses whole byte arrays or streams. The array overloads wrap their
 * input in in-memory streams and delegate to the stream overloads, which copy the data through a 2
 * KB buffer.
 */
package com.ximalaya.ting.android.xmriskdatacollector.util;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    private static final int BUFFER_SIZE = 2 * 1024;

    /**
     * The gzip trailer is written only when the stream overload closes its GZIPOutputStream, so
     * toByteArray is read after that call returns. An empty array still yields a gzip header and
     * trailer.
     */
    public static byte[] compress(byte[] b) throws Exception {
        AppMethodBeat.i(2224);
        ByteArrayInputStream in = new ByteArrayInputStream(b);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            compress(in, out);
            return out.toByteArray();
        } finally {
            out.close();
            AppMethodBeat.o(2224);
        }
    }

    public static void compress(InputStream in, OutputStream out) throws Exception {
        AppMethodBeat.i(2225);
        // Closing gout in finally also closes out, so nothing more can be written to out
        // afterward. The input stream in is left open.
        GZIPOutputStream gout = new GZIPOutputStream(out);
        try {
            byte[] b = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(b, 0, BUFFER_SIZE)) != -1) {
                gout.write(b, 0, n);
            }
        } finally {
            gout.close();
            AppMethodBeat.o(2225);
        }
    }

    public static byte[] decompress(byte[] b) throws IOException {
        AppMethodBeat.i(2226);
        ByteArrayInputStream in = new ByteArrayInputStream(b);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            decompress(in, out);
            return out.toByteArray();
        } finally {
            out.close();
            AppMethodBeat.o(2226);
        }
    }

    public static void decompress(InputStream in, OutputStream out) throws IOException {
        AppMethodBeat.i(2227);
        // The constructor reads the gzip header at once, so input that is not gzip fails here with
        // an IOException. Closing gin later also closes in.
        GZIPInputStream gin = new GZIPInputStream(in);
        try {
            byte[] b = new byte[BUFFER_SIZE];
            int n;
            while ((n = gin.read(b, 0, BUFFER_SIZE)) != -1) {
                out.write(b, 0, n);
            }
        } finally {
            gin.close();
            AppMethodBeat.o(2227);
        }
    }
}
