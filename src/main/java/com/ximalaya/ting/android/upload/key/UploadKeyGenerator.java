/*
 * Single-method contract mapping a path and its File to a record key.
 */
package com.ximalaya.ting.android.upload.key;

import java.io.File;

/**
 * Builds the key under which the upload record of a file is kept.
 */
public interface UploadKeyGenerator {
    String generateKey(String path, File file);
}
