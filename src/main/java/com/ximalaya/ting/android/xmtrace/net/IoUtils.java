/*
 * Reads a whole file or stream into one byte array. Both methods report an I/O failure as a null
 * result instead of throwing, so callers must check for null.
 */
package com.ximalaya.ting.android.xmtrace.net;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class IoUtils {
    public static byte[] readFileBytes(File file) {
        byte[] ret = null;
        AppMethodBeat.i(5373);
        FileInputStream inStream = null;
        FileChannel fileChannel = null;
        try {
            inStream = new FileInputStream(file);
            fileChannel = inStream.getChannel();
            // The buffer is sized once from the channel's size. read returns 0 once the buffer is
            // full and -1 at the end, so the loop stops either way. A file that grows after this
            // point is cut at the first size, and one that shrinks leaves zero bytes at the tail.
            ByteBuffer bb = ByteBuffer.allocate((int) fileChannel.size());
            while (fileChannel.read(bb) > 0) {
            }
            ret = bb.array();
        } catch (IOException which) {
            which.printStackTrace();
        } finally {
            // The channel and then the stream are closed in finally, so both are released on the
            // failure path too.
            if (null != fileChannel) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != inStream) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            AppMethodBeat.o(5373);
        }
        return ret;
    }

    /**
     * Copies aIn into memory in 8 KB chunks and closes it after a full read. Null input, or an
     * IOException while reading, gives null.
     */
    public static byte[] readStreamBytes(InputStream aIn) {
        AppMethodBeat.i(5374);
        if (null == aIn) {
            AppMethodBeat.o(5374);
            return null;
        }

        byte[] ret = null;
        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            final int BUFFER_SIZE = 8192;
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = aIn.read(buffer, 0, BUFFER_SIZE)) != -1) {
                bOut.write(buffer, 0, len);
            }
            bOut.flush();
            aIn.close();
            ret = bOut.toByteArray();
        } catch (IOException which) {
            AppMethodBeat.o(5374);
            return null;
        }
        AppMethodBeat.o(5374);
        return ret;
    }
}
