/*
 * Small file helpers: closing without throwing, positioned reads and writes on a RandomAccessFile,
 * and appending a whole file to one. I/O errors are printed and swallowed instead of thrown.
 */
package com.ximalaya.ting.android.xmplaysdk.video.util;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        AppMethodBeat.i(41042);
        if (closeable == null) {
            AppMethodBeat.o(41042);
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(41042);
    }

    /**
     * Returns the number of bytes read, which may be fewer than buffer.length. For a 100-byte
     * file, at 101 returns 0, while at 100 passes the check and read returns -1 at end of file. An
     * IOException also gives 0.
     */
    public static int readAt(RandomAccessFile file, byte[] buffer, long at) {
        int read;
        AppMethodBeat.i(41043);
        try {
            if (file.length() - at < 0) {
                AppMethodBeat.o(41043);
                return 0;
            }
            // Seeking only when needed lets sequential reads continue from the current pointer.
            if (file.getFilePointer() != at) {
                file.seek(at);
            }
            read = file.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            read = 0;
        }
        AppMethodBeat.o(41043);
        return read;
    }

    /**
     * Failures are only printed, so callers cannot tell whether size bytes were written.
     */
    public static void writeAt(RandomAccessFile file, byte[] data, long at, int size) {
        AppMethodBeat.i(41044);
        try {
            if (file.getFilePointer() != at) {
                file.seek(at);
            }
            file.write(data, 0, size);
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(41044);
    }

    /**
     * Seeks to the current end and copies source in 4096-byte chunks; if an error occurs, chunks
     * already written stay in the file. Only the input stream is closed here, and file stays open
     * for the caller.
     */
    public static void appendFile(RandomAccessFile file, File source) {
        AppMethodBeat.i(41045);
        FileInputStream inputStream = null;
        try {
            long filePointer = file.getFilePointer();
            long length = file.length();
            if (filePointer != length) {
                file.seek(length);
            }
            inputStream = new FileInputStream(source);
            byte[] buffer = new byte[4096];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                file.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
            AppMethodBeat.o(41045);
        }
    }
}
