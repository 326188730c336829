package com.ximalaya.ting.android.xmplaysdk.video;

import java.io.IOException;

/**
 * When a read operation is aborted this exception is thrown.
 */
public final class CacheAbortException extends IOException {
}
