/*
 * True only for a non-empty path that names an existing regular file, never a directory.
 */
package com.ximalaya.mp3lame;

import java.io.File;

/**
 * File checks for the MP3 helpers.
 */
public final class FileUtils {

    public static boolean isFileExists(String path) {
        return path != null && path.length() > 0 && new File(path).isFile();
    }
}
