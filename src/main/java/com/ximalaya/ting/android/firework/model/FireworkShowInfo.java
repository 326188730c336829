/*
 * Base for pop-up contents that have a Parcel form and a show state. The Parcel constructor reads
 * contentType, hasShow, status, realStartTime and realEndTime in the order writeToParcel writes
 * them, so a subclass reads its own fields after calling it and writes them after calling
 * writeToParcel. Every setter of show state sets the shared static changed flag.
 */
package com.ximalaya.ting.android.firework.model;

import android.os.Parcel;

/**
 * What a pop-up shows (a Firework or an AdModel): its content type and its show state. changed is
 * one flag for all instances: set when a show state changes, cleared once the data is saved.
 */
public abstract class FireworkShowInfo {
    /**
     * Static, so a change in any instance sets it for all; nothing in this class clears it.
     */
    public static boolean changed = false;

    protected int contentType;
    protected boolean hasShow;
    protected int status;
    protected long realStartTime;
    protected long realEndTime;
    /**
     * Neither written to nor read from the Parcel, so it comes back false after parceling.
     */
    public boolean isPreview;

    protected FireworkShowInfo() {
    }

    protected FireworkShowInfo(Parcel in) {
        contentType = in.readInt();
        // hasShow travels as one byte, 1 or 0.
        hasShow = in.readByte() != 0;
        status = in.readInt();
        realStartTime = in.readLong();
        realEndTime = in.readLong();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(contentType);
        dest.writeByte((byte) (hasShow ? 1 : 0));
        dest.writeInt(status);
        dest.writeLong(realStartTime);
        dest.writeLong(realEndTime);
    }

    public abstract int getId();

    public abstract String getName();

    public int getContentType() {
        return contentType;
    }

    /**
     * Sets changed even when the value is the same as before.
     */
    public void setHasShow(boolean hasShow) {
        changed = true;
        this.hasShow = hasShow;
    }

    /** 1 marks an item whose time is over. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        changed = true;
        this.status = status;
    }

    public long getRealStartTime() {
        return realStartTime;
    }

    public void setRealStartTime(long realStartTime) {
        changed = true;
        this.realStartTime = realStartTime;
    }

    public long getRealEndTime() {
        return realEndTime;
    }

    public void setRealEndTime(long realEndTime) {
        changed = true;
        this.realEndTime = realEndTime;
    }

    /** A firework can still be shown while its time is not over and it has something to show. */
    public boolean isValidFirework() {
        // Example: status 1 or id 0 makes it invalid; status 0 with id 12 is valid.
        return status != 1 && getId() > 0;
    }

    /** An ad is usable when it has an id. */
    public boolean isValidAd() {
        // Unlike isValidFirework, status is not checked.
        return getId() > 0;
    }
}
