/*
 * Plain holder for one row of ALBUM_SCHEDULE_MODEL. Its fields match the table's columns one for
 * one, and AlbumScheduleModelDao fills and reads them through the all-fields constructor and the
 * getters and setters. The object keeps no logic and enforces no rule of its own.
 */
package com.ximalaya.android.sleeping.statistics.data.model;

/**
 * One row of table ALBUM_SCHEDULE_MODEL: how far one user got in one track of an album.
 */
public class AlbumScheduleModel {
    /**
     * Boxed so that null can mark a row not yet inserted. The DAO sets it after the insert.
     */
    private Long id;
    private long albumId;
    private long trackId;
    private int trackLength;
    private int trackProgress;
    private boolean isFull;
    private boolean isPlayed;
    private int status;
    private long recordTime;
    private long updateTime;
    private long userId;

    /**
     * Leaves every number at 0, every flag at false and id at null, the state the DAO expects for
     * a new row.
     */
    public AlbumScheduleModel() {
    }

    /**
     * The parameters come in the DAO's column order. albumId, trackId and userId are all long, so
     * swapping them still compiles but mixes the values.
     */
    public AlbumScheduleModel(Long id, long albumId, long trackId, int trackLength, int trackProgress,
                              boolean isFull, boolean isPlayed, int status, long recordTime, long updateTime,
                              long userId) {
        this.id = id;
        this.albumId = albumId;
        this.trackId = trackId;
        this.trackLength = trackLength;
        this.trackProgress = trackProgress;
        this.isFull = isFull;
        this.isPlayed = isPlayed;
        this.status = status;
        this.recordTime = recordTime;
        this.updateTime = updateTime;
        this.userId = userId;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public long getAlbumId() { return albumId; }
    public void setAlbumId(long albumId) { this.albumId = albumId; }
    public long getTrackId() { return trackId; }
    public void setTrackId(long trackId) { this.trackId = trackId; }
    public int getTrackLength() { return trackLength; }
    public void setTrackLength(int trackLength) { this.trackLength = trackLength; }
    public int getTrackProgress() { return trackProgress; }
    public void setTrackProgress(int trackProgress) { this.trackProgress = trackProgress; }
    /**
     * The DAO calls these exact accessor names, isFull and setFull for one flag and getIsPlayed
     * and setIsPlayed for the other. Renaming them means changing the DAO as well.
     */
    public boolean isFull() { return isFull; }
    public void setFull(boolean full) { this.isFull = full; }
    public boolean getIsPlayed() { return isPlayed; }
    public void setIsPlayed(boolean isPlayed) { this.isPlayed = isPlayed; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public long getRecordTime() { return recordTime; }
    public void setRecordTime(long recordTime) { this.recordTime = recordTime; }
    public long getUpdateTime() { return updateTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }

    @Override
    public String toString() {
        // recordTime is not included in this text.
        return "AlbumScheduleModel{id=" + id + ", albumId=" + albumId + ", trackId=" + trackId + ", trackLength="
                + trackLength + ", trackProgress=" + trackProgress + ", isFull=" + isFull + ", isPlayed=" + isPlayed
                + ", status=" + status + ", updateTime=" + updateTime + ", userId=" + userId + "}";
    }
}
