/*
 * Static helpers that read, write and append at byte offsets in a RandomAccessFile. Each catches
 * IOException, prints it and returns normally, so callers only learn of failure through return
 * values.
 */
package com.ximalaya.ting.media.data.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileUtils {

    /**
     * Null is ignored, and an exception from close is printed rather than thrown.
     */
    public static void closeQuietly(Closeable closeable) {

        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int readAt(RandomAccessFile file, byte[] buffer, long offset) {
        try {
            // An offset past the end returns 0. An offset exactly at the end goes on to read,
            // which returns -1.
            if (file.length() - offset < 0) {
                return 0;
            }
            // The seek is skipped when the pointer already sits at offset, as it does after a read
            // or write that ended there.
            if (file.getFilePointer() != offset) {
                file.seek(offset);
            }
            return file.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void writeAt(RandomAccessFile file, byte[] data, long offset, int size) {
        try {
            if (file.getFilePointer() != offset) {
                file.seek(offset);
            }
            // Only the first size bytes of data are written. On an IOException the call just
            // returns, so the caller cannot tell whether the write happened.
            file.write(data, 0, size);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将指定文件内容追加到目标文件中.
     *
     * @param destFile    目标文件
     * @param sourceFile  源文件，该文件必须可读
     *                    the file which want to append content.
     *                    the file must can be read
     */
    public static void appendFile(RandomAccessFile destFile, File sourceFile) {
        FileInputStream fileInputStream = null;
        try {
            // Moving to the end makes the copy append rather than overwrite.
            if (destFile.getFilePointer() != destFile.length()) {
                destFile.seek(destFile.length());
            }
            fileInputStream = new FileInputStream(sourceFile);
            byte[] buff = new byte[1024 * 4];
            int len;
            // Copies in 4 KB chunks. If a read or write fails partway, the bytes already copied
            // stay in destFile.
            while ( (len = fileInputStream.read(buff))!= -1) {
                destFile.write(buff,0,len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileInputStream);
        }
    }

}
