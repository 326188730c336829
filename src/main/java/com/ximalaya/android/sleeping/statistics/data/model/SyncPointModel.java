/*
 * Plain holder for one sync point row, filled by the no-arg constructor with setters or by the
 * full constructor in field order, with getters that return values unchanged.
 */
package com.ximalaya.android.sleeping.statistics.data.model;

/**
 * One row of table SYNC_POINT_MODEL: the cloud sync point of one user, type 1 for a pull and 2 for
 * an upload.
 */
public class SyncPointModel {
    /**
     * Boxed so it can be null; the no-arg constructor leaves it null.
     */
    private Long id;
    private long syncTime;
    private long pageSize;
    private long userId;
    /**
     * Left at 0 by the no-arg constructor, which matches neither 1 nor 2 until setType is called.
     */
    private int type;

    public SyncPointModel() {
    }

    public SyncPointModel(Long id, long syncTime, long pageSize, long userId, int type) {
        this.id = id;
        this.syncTime = syncTime;
        this.pageSize = pageSize;
        this.userId = userId;
        this.type = type;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public long getSyncTime() { return syncTime; }
    public void setSyncTime(long syncTime) { this.syncTime = syncTime; }
    public long getPageSize() { return pageSize; }
    public void setPageSize(long pageSize) { this.pageSize = pageSize; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
