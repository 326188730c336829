/*
 * Holds one album's data as a plain bean. Most fields have only a setter, and a few (title, intro,
 * the three covers) also have a getter. getValidCover is the one method with logic: it picks the
 * best cover among the three sizes that are set. Nothing here checks or links the values, so the
 * counters, the track list and the announcer are whatever the caller set.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

/**
 * An album as the servers describe it: id, title, intro, covers, counters, its announcer and tracks.
 * AlbumM fills it from the server's answers.
 */
public class Album {
    private long id;
    private String albumTitle;
    private String albumIntro;
    private String albumTags;
    private String coverUrlSmall;
    private String coverUrlMiddle;
    private String coverUrlLarge;
    /**
     * The counters are longs, while categoryId, freeTrackCount and ageLevel are ints. No field is
     * derived from another, so includeTrackCount need not match the size of tracks.
     */
    private long playCount;
    private long includeTrackCount;
    private int categoryId;
    private long basedRelativeAlbumId;
    private String recommentSrc;
    private LastUpTrack lastUptrack;
    private long updatedAt;
    private long createdAt;
    /**
     * Held as an int rather than a boolean, so it stores whatever code the caller passes.
     */
    private int isFinished;
    /**
     * Kept as a String, unlike playCount and subscribeCount, which are numbers.
     */
    private String shareCount;
    private Announcer announcer;
    /**
     * isPaid, freeTrackCount and freeTrackIds are set independently; nothing here checks that the
     * free ids agree with the count.
     */
    private boolean isPaid;
    private int freeTrackCount;
    /**
     * All free track ids sit in this one String, and this class never splits or parses it.
     */
    private String freeTrackIds;
    private long subscribeCount;
    private String realLink;
    private int ageLevel;
    private List<IntroVideo> introVideos;
    /**
     * setTracks stores the given list itself, so later changes the caller makes to that list show
     * up here.
     */
    private List<Track> tracks;
    private String buyNotes;

    public void setId(long id) {
        this.id = id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public String getAlbumIntro() {
        return albumIntro;
    }

    public void setAlbumIntro(String albumIntro) {
        this.albumIntro = albumIntro;
    }

    public void setAlbumTags(String albumTags) {
        this.albumTags = albumTags;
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

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public void setIncludeTrackCount(long includeTrackCount) {
        this.includeTrackCount = includeTrackCount;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setBasedRelativeAlbumId(long basedRelativeAlbumId) {
        this.basedRelativeAlbumId = basedRelativeAlbumId;
    }

    public void setRecommentSrc(String recommentSrc) {
        this.recommentSrc = recommentSrc;
    }

    public void setLastUptrack(LastUpTrack lastUptrack) {
        this.lastUptrack = lastUptrack;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public void setAnnouncer(Announcer announcer) {
        this.announcer = announcer;
    }

    public void setIsPaid(boolean isPaid) {
        this.isPaid = isPaid;
    }

    public void setFreeTrackCount(int freeTrackCount) {
        this.freeTrackCount = freeTrackCount;
    }

    public void setFreeTrackIds(String freeTrackIds) {
        this.freeTrackIds = freeTrackIds;
    }

    public void setSubscribeCount(long subscribeCount) {
        this.subscribeCount = subscribeCount;
    }

    public void setRealLink(String realLink) {
        this.realLink = realLink;
    }

    public void setAgeLevel(int ageLevel) {
        this.ageLevel = ageLevel;
    }

    public void setIntroVideos(List<IntroVideo> introVideos) {
        this.introVideos = introVideos;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    public void setBuyNotes(String buyNotes) {
        this.buyNotes = buyNotes;
    }

    /** The largest cover that is set, or "" when none is. */
    public String getValidCover() {
        // Tries large, then middle, then small. TextUtils.isEmpty treats null and "" alike, so
        // with large null and middle "m.jpg" the result is "m.jpg".
        if (!TextUtils.isEmpty(coverUrlLarge)) {
            return coverUrlLarge;
        }
        if (!TextUtils.isEmpty(coverUrlMiddle)) {
            return coverUrlMiddle;
        }
        if (!TextUtils.isEmpty(coverUrlSmall)) {
            return coverUrlSmall;
        }
        // Returns "" rather than null when no size is set, so callers can use the result without a
        // null check.
        return "";
    }
}
