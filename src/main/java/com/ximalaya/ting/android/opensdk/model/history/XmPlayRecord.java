/*
 * Bean carrying the figures of one play for statistics. It records which track and album, how the
 * sound was played and connected, when it started and ended, how long was heard, stalls, and the
 * recommendation source. Nothing here computes or checks any value: listenedDuration is not
 * bounded by duration, and endTime is not checked against startTime. The code that fills the
 * record must keep those consistent.
 */
package com.ximalaya.ting.android.opensdk.model.history;

import java.util.List;

/**
 * One play of a track, as reported to the play statistics: ids, times (ms), durations (s),
 * connection and recommendation info.
 */
public class XmPlayRecord {
    private long id;
    private long albumId;
    private long oneKeyChannelId;
    private int playType;
    /**
     * The connect_ fields keep underscores in their getters (getConnect_type) but drop them in
     * their setters (setConnectType). Code that matches accessors by name, such as
     * reflection-based serializers, therefore sees two different property names for each field.
     */
    private int connect_type;
    private int connect_device;
    private String connect_deviceName;
    /**
     * The times are long milliseconds while the durations are int seconds, so end minus start is
     * 1000 times the matching duration: a 90-second play spans 90000 between startTime and
     * endTime.
     */
    private long startTime;
    private long endTime;
    private int duration;
    private int listenedDuration;
    private int breakSecond;
    /**
     * Both the getter and the setter of track_url keep the underscore, unlike the connect_ fields.
     */
    private String track_url;
    /**
     * blockCount and blockDuration are set separately; no average or total is derived from them
     * here.
     */
    private int blockCount;
    private int blockDuration;
    private int playSource;
    private String recSrc;
    private String recTrack;
    /**
     * Both lists are stored and returned as the same objects, not copies, and are null until set.
     * Nothing here pairs an in-second with an out-second or checks that the lists have equal
     * lengths.
     */
    private List<Integer> switchInSecs;
    private List<Integer> switchOutSecs;
    /**
     * An int rather than a boolean, holding whatever code the caller sets.
     */
    private int isAutoNext;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getOneKeyChannelId() {
        return oneKeyChannelId;
    }

    public void setOneKeyChannelId(long oneKeyChannelId) {
        this.oneKeyChannelId = oneKeyChannelId;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public int getConnect_type() {
        return connect_type;
    }

    public void setConnectType(int connect_type) {
        this.connect_type = connect_type;
    }

    public int getConnect_device() {
        return connect_device;
    }

    public void setConnectDevice(int connect_device) {
        this.connect_device = connect_device;
    }

    public String getConnect_deviceName() {
        return connect_deviceName;
    }

    public void setConnectDeviceName(String connect_deviceName) {
        this.connect_deviceName = connect_deviceName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getListenedDuration() {
        return listenedDuration;
    }

    public void setListenedDuration(int listenedDuration) {
        this.listenedDuration = listenedDuration;
    }

    public int getBreakSecond() {
        return breakSecond;
    }

    public void setBreakSecond(int breakSecond) {
        this.breakSecond = breakSecond;
    }

    public String getTrack_url() {
        return track_url;
    }

    public void setTrack_url(String track_url) {
        this.track_url = track_url;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    public int getBlockDuration() {
        return blockDuration;
    }

    public void setBlockDuration(int blockDuration) {
        this.blockDuration = blockDuration;
    }

    public int getPlaySource() {
        return playSource;
    }

    public void setPlaySource(int playSource) {
        this.playSource = playSource;
    }

    public String getRecSrc() {
        return recSrc;
    }

    public void setRecSrc(String recSrc) {
        this.recSrc = recSrc;
    }

    public String getRecTrack() {
        return recTrack;
    }

    public void setRecTrack(String recTrack) {
        this.recTrack = recTrack;
    }

    public List<Integer> getSwitchInSecs() {
        return switchInSecs;
    }

    public void setSwitchInSecs(List<Integer> switchInSecs) {
        this.switchInSecs = switchInSecs;
    }

    public List<Integer> getSwitchOutSecs() {
        return switchOutSecs;
    }

    public void setSwitchOutSecs(List<Integer> switchOutSecs) {
        this.switchOutSecs = switchOutSecs;
    }

    public int getIsAutoNext() {
        return isAutoNext;
    }

    public void setIsAutoNext(int isAutoNext) {
        this.isAutoNext = isAutoNext;
    }
}
