/*
 * Fixed paths on primary external storage, each ending in a slash so file names can be appended.
 */
package com.ximalaya.android.sleeping.web;

import android.os.Environment;

public final class StoragePaths {
    public static final String externalRoot = Environment.getExternalStorageDirectory() + "/";

    public static final String imageCacheDir = externalRoot + "cache/image/" ;//临时文件存储路径
}
