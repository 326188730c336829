/*
 * Plain data holder; nothing in it computes or checks the values.
 */
package com.ximalaya.ting.media.data;

/**
 * One fetch of a media url: where it started and when it began and ended.
 */
public class FetchInfo {
    public String url;
    public long position;
    public long startTime;
    public long endTime;
}
