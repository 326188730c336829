/*
 * Base for everything the player can play. It holds a numeric id and a kind string, which
 * subclasses set in their constructors, and writes both into a Parcel.
 */
package com.ximalaya.ting.android.opensdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Something the player can play: an id and its kind ("track", "radio", "schedule"...).
 */
public class PlayableModel implements Parcelable {
    /**
     * Radio, Schedule and Track each put one of these into kind when constructed; a plain
     * PlayableModel leaves kind null.
     */
    public static final String KIND_TRACK = "track";
    public static final String KIND_RADIO = "radio";
    public static final String KIND_SCHEDULE = "schedule";

    protected long dataId;
    protected String kind;

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // dataId is written before kind, so any reader of this Parcel must read a long and then a
        // string, in that order.
        dest.writeLong(dataId);
        dest.writeString(kind);
    }
}
