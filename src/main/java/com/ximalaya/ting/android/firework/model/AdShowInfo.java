/*
 * Public fields with no behaviour; each instance is filled and read directly as one stored row.
 */
package com.ximalaya.ting.android.firework.model;

/** One row of firework_show_info: an ad shown, when, with which resource and landing page. */
public class AdShowInfo {
    public int adId;
    public long showTime;
    public String resMd5;
    public String destUrl;
    public int resType;
}
