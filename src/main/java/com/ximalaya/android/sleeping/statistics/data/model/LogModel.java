/*
 * Plain holder for one play-log row, which can also travel through an Android Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. The nullable id is
 * written as a presence byte followed by the value, and each boolean as a single byte. Nothing
 * else checks or changes the values.
 */
package com.ximalaya.android.sleeping.statistics.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of table LOG_MODEL: a day's play log of one track, album track or mix. Stored by
 * LogModelDao, passed between threads as a Parcelable and mapped to and from the cloud history
 * JSON by Gson (LogModelTypeAdapter).
 */
public class LogModel implements Parcelable {
    /**
     * Null until the row is stored. The Parcel format keeps a null id apart from a real id of 0.
     */
    private Long id;
    /**
     * Holds a LogType value, and LogType.isSingle and LogType.isMix test it without converting it
     * back to the enum.
     */
    private int type;
    private int category;
    private int deleteHistory;
    private long contentId;
    private int trackProgress;
    private int trackLength;
    /**
     * The only reference field besides id that the Parcel format allows to be null, since
     * writeString and readString round-trip null.
     */
    private String playIds;
    private int playDuration;
    private long startTime;
    private long endTime;
    private long recordTime;
    private int status;
    private long userId;
    private boolean isFull;
    private boolean sended;
    private boolean statistics;

    public LogModel() {
    }

    /**
     * Seventeen positional parameters, with several neighbours of the same type (startTime,
     * endTime and recordTime are all long), so a wrong order still compiles.
     */
    public LogModel(Long id, int type, int category, int deleteHistory, long contentId, int trackProgress,
                    int trackLength, String playIds, int playDuration, long startTime, long endTime,
                    long recordTime, int status, long userId, boolean isFull, boolean sended,
                    boolean statistics) {
        this.id = id;
        this.type = type;
        this.category = category;
        this.deleteHistory = deleteHistory;
        this.contentId = contentId;
        this.trackProgress = trackProgress;
        this.trackLength = trackLength;
        this.playIds = playIds;
        this.playDuration = playDuration;
        this.startTime = startTime;
        this.endTime = endTime;
        this.recordTime = recordTime;
        this.status = status;
        this.userId = userId;
        this.isFull = isFull;
        this.sended = sended;
        this.statistics = statistics;
    }

    /**
     * Must mirror writeToParcel field for field. Reading one field out of order shifts every later
     * value. For example, swapping type and category would load each into the other.
     */
    protected LogModel(Parcel in) {
        // A byte of 0 means id was null and no long follows. A byte of 1 means the long id comes
        // next.
        id = in.readByte() == 0 ? null : in.readLong();
        type = in.readInt();
        category = in.readInt();
        deleteHistory = in.readInt();
        contentId = in.readLong();
        trackProgress = in.readInt();
        trackLength = in.readInt();
        playIds = in.readString();
        playDuration = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        recordTime = in.readLong();
        status = in.readInt();
        userId = in.readLong();
        // Each boolean takes one byte, and any nonzero byte reads back as true.
        isFull = in.readByte() != 0;
        sended = in.readByte() != 0;
        statistics = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The presence byte lets the reader tell a null id from a real one before it reads a long.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeInt(type);
        dest.writeInt(category);
        dest.writeInt(deleteHistory);
        dest.writeLong(contentId);
        dest.writeInt(trackProgress);
        dest.writeInt(trackLength);
        dest.writeString(playIds);
        dest.writeInt(playDuration);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(recordTime);
        dest.writeInt(status);
        dest.writeLong(userId);
        dest.writeByte((byte) (isFull ? 1 : 0));
        dest.writeByte((byte) (sended ? 1 : 0));
        dest.writeByte((byte) (statistics ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android rebuilds LogModel from a Parcel through this public static field named CREATOR.
     * Without it the class could not be unparcelled.
     */
    public static final Creator<LogModel> CREATOR = new Creator<LogModel>() {
        @Override
        public LogModel createFromParcel(Parcel in) {
            return new LogModel(in);
        }

        @Override
        public LogModel[] newArray(int size) {
            // Lets Android allocate a typed array of the requested size when it unparcels an array
            // of LogModel.
            return new LogModel[size];
        }
    };

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getCategory() { return category; }
    public void setCategory(int category) { this.category = category; }
    public int getDeleteHistory() { return deleteHistory; }
    public void setDeleteHistory(int deleteHistory) { this.deleteHistory = deleteHistory; }
    public long getContentId() { return contentId; }
    public void setContentId(long contentId) { this.contentId = contentId; }
    public int getTrackProgress() { return trackProgress; }
    public void setTrackProgress(int trackProgress) { this.trackProgress = trackProgress; }
    public int getTrackLength() { return trackLength; }
    public void setTrackLength(int trackLength) { this.trackLength = trackLength; }
    public String getPlayIds() { return playIds; }
    public void setPlayIds(String playIds) { this.playIds = playIds; }
    public int getPlayDuration() { return playDuration; }
    public void setPlayDuration(int playDuration) { this.playDuration = playDuration; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public long getRecordTime() { return recordTime; }
    public void setRecordTime(long recordTime) { this.recordTime = recordTime; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    /**
     * The getter is getIsFull but the setter is setFull. Callers and any reflective mapping depend
     * on these exact names.
     */
    public boolean getIsFull() { return isFull; }
    public void setFull(boolean full) { this.isFull = full; }
    public boolean getSended() { return sended; }
    public void setSended(boolean sended) { this.sended = sended; }
    public boolean getStatistics() { return statistics; }
    public void setStatistics(boolean statistics) { this.statistics = statistics; }

    @Override
    public String toString() {
        // deleteHistory, trackLength, sended and statistics are not included in this text.
        return "LogModel{id=" + id + ", type=" + type + ", category=" + category + ", contentId=" + contentId
                + ", playIds='" + playIds + "', trackProgress=" + trackProgress + ", playDuration=" + playDuration
                + ", startTime=" + startTime + ", endTime=" + endTime + ", recordTime=" + recordTime
                + ", status=" + status + ", userId=" + userId + ", isFull=" + isFull + "}";
    }
}
