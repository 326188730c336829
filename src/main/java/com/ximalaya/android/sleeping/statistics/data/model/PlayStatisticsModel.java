/*
 * Plain data holder for one daily statistics row. Either the no-arg constructor plus setters or
 * the full constructor fills seven fields, and the getters read them back with no checks or
 * derived values. Durations and times are raw longs passed through unchanged, and toString joins
 * every field into one string.
 */
package com.ximalaya.android.sleeping.statistics.data.model;

/**
 * One row of table PLAY_STATISTICS_MODEL: one day's summed durations of one user, the day given by
 * saveStartTimeStamp.
 */
public class PlayStatisticsModel {
    /**
     * Boxed, unlike the other fields, so it can be null; the no-arg constructor leaves it null and
     * every primitive at 0.
     */
    private Long id;
    private long sleepStartTime;
    private long sleepKeepDuration;
    private long museKeepDuration;
    private long userId;
    private long focusKeepDuration;
    private long saveStartTimeStamp;

    public PlayStatisticsModel() {
    }

    /**
     * Parameters follow the field declaration order, so userId comes fifth, between
     * museKeepDuration and focusKeepDuration; swapping two long arguments still compiles.
     */
    public PlayStatisticsModel(Long id, long sleepStartTime, long sleepKeepDuration, long museKeepDuration,
                               long userId, long focusKeepDuration, long saveStartTimeStamp) {
        this.id = id;
        this.sleepStartTime = sleepStartTime;
        this.sleepKeepDuration = sleepKeepDuration;
        this.museKeepDuration = museKeepDuration;
        this.userId = userId;
        this.focusKeepDuration = focusKeepDuration;
        this.saveStartTimeStamp = saveStartTimeStamp;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public long getSleepStartTime() { return sleepStartTime; }
    public void setSleepStartTime(long sleepStartTime) { this.sleepStartTime = sleepStartTime; }
    public long getSleepKeepDuration() { return sleepKeepDuration; }
    public void setSleepKeepDuration(long sleepKeepDuration) { this.sleepKeepDuration = sleepKeepDuration; }
    public long getMuseKeepDuration() { return museKeepDuration; }
    public void setMuseKeepDuration(long museKeepDuration) { this.museKeepDuration = museKeepDuration; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public long getFocusKeepDuration() { return focusKeepDuration; }
    public void setFocusKeepDuration(long focusKeepDuration) { this.focusKeepDuration = focusKeepDuration; }
    public long getSaveStartTimeStamp() { return saveStartTimeStamp; }
    public void setSaveStartTimeStamp(long saveStartTimeStamp) { this.saveStartTimeStamp = saveStartTimeStamp; }

    @Override
    public String toString() {
        // Prints focusKeepDuration before userId, which is not the declaration order.
        return "PlayStatisticsModel{id=" + id + ", sleepStartTime=" + sleepStartTime + ", sleepKeepDuration="
                + sleepKeepDuration + ", museKeepDuration=" + museKeepDuration + ", focusKeepDuration="
                + focusKeepDuration + ", userId=" + userId + ", saveStartTimeStamp=" + saveStartTimeStamp + "}";
    }
}
