/*
 * Exposes BaseUploadClient as a nested subclass that adds no members.
 */
package com.ximalaya.ting.android.openplatform.util;

import com.ximalaya.ting.android.upload.client.BaseUploadClient;

public final class UploadConfig {
    public static final class UploadClient extends BaseUploadClient {
    }
}
