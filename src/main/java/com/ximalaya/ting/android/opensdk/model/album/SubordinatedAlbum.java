/*
 * Lightweight album reference carried by a Track: id, title, three cover sizes and a serialize
 * status code. It is a bean with no logic.
 */
package com.ximalaya.ting.android.opensdk.model.album;

/**
 * The album a track belongs to.
 */
public class SubordinatedAlbum {
    private long albumId;
    private String albumTitle;
    /**
     * Unlike Album, there is no fallback among the three covers here; each getter returns its own
     * field, which may be null.
     */
    private String coverUrlSmall;
    private String coverUrlMiddle;
    private String coverUrlLarge;
    /**
     * An int code taken from the caller as is; this class does not check its value.
     */
    private int serializeStatus;

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public void setCoverUrlSmall(String coverUrlSmall) {
        this.coverUrlSmall = coverUrlSmall;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public void setCoverUrlMiddle(String coverUrlMiddle) {
        this.coverUrlMiddle = coverUrlMiddle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public void setCoverUrlLarge(String coverUrlLarge) {
        this.coverUrlLarge = coverUrlLarge;
    }

    public int getSerializeStatus() {
        return serializeStatus;
    }

    public void setSerializeStatus(int serializeStatus) {
        this.serializeStatus = serializeStatus;
    }
}
