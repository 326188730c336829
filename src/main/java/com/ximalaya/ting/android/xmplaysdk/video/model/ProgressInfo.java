/*
 * Plain mutable holder for a range start, a range end and a timestamp.
 */
package com.ximalaya.ting.android.xmplaysdk.video.model;

public final class ProgressInfo {
    public int rangeEnd;
    public int rangeStart;
    public long timestamp;
}
