/*
 * File-size and file-name helpers used when deciding how an uploaded file is merged and under what
 * key it is stored.
 */
package com.ximalaya.ting.android.upload.util;

import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;

public final class FileUtil2 {
    /** Files above this size are merged through the large-file URL. */
    static final long LARGE_FILE_SIZE = 100L * 1024 * 1024;

    private FileUtil2() {
    }

    public static boolean isLargeFile(String path) {
        // File.length() is 0 for a missing file, so a missing path is never large; the test is
        // strictly above 104,857,600 bytes.
        return path != null && new File(path).length() > LARGE_FILE_SIZE;
    }

    /** The file name, URL-safe Base64 encoded, as the key the merged file is stored under. */
    public static String getFileKey(String path) {
        String name = path == null ? "" : new File(path).getName();
        // The flags give one line with '-' and '_' in place of '+' and '/' and no '=' padding; a
        // null path encodes an empty name.
        return Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
