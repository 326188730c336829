/*
 * Stores a pending play-statistics upload as text fields only, with no methods, so a saved list
 * can be read back and each entry turned into the same parameters again. Renaming or retyping a
 * field changes what is matched by name and what the stored JSON holds.
 */
package com.ximalaya.ting.android.openplatform.model.statistic;

/**
 * A play-statistics upload kept for later: one String field per parameter the upload sends
 * (ToolUtil.newInstanceFromMap fills the fields by name; Gson stores the list offline).
 */
public class PlayStatistic {
    private String albumId;
    private String blockCount;
    private String blockDuration;
    private String breakSecond;
    private String channelId;
    private String connectDevice;
    private String connectDeviceName;
    private String connectType;
    private String direction;
    private String duration;
    private String endedAt;
    private String is_auto_next;
    private String listenedDuration;
    private String nonce;
    private String playSource;
    private String playType;
    private String playUrl;
    private String recSrc;
    private String recTrack;
    private String sendDataTime;
    private String startedAt;
    private String switchInSecs;
    private String switchOutSecs;
    private String trackId;
    private String traffic;
    private String withoutHistory;
}
