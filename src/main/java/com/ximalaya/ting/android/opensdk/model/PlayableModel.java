package com.ximalaya.ting.android.opensdk.model;

/**
 * Something the player can play: an id and its kind ("track", "radio", "schedule"...).
 */
public class PlayableModel {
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
}
