package com.ximalaya.ting.android.xmplaysdk.video;

/**
 * Cache chunk key
 */
public final class ChunkKey {
    /**
     * No equals or hashCode, so two keys are equal only if they are the same object.
     */
    String url;
    long offset;
}
