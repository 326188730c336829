package com.ximalaya.ting.android.upload.util;

import com.ximalaya.ting.android.upload.utils.HeaderMap;

/**
 * The headers an uploader reuses for all of its requests.
 */
public final class RequestHeaders extends HeaderMap {
}
