/*
 * Wraps a path in a File without checking it; a null path makes the constructor throw
 * NullPointerException.
 */
package com.ximalaya.android.sleeping.web;

import java.io.File;

public final class HttpCallback {

    /** The file at a path read from the media store. */
    static File toFile(String path) {
        return new File(path);
    }
}
