/*
 * Bean for one playable sound: a PlayableModel whose kind is track, plus its album and announcer,
 * title and covers, payment and authorization flags, play URLs and quality levels, audio and video
 * download progress, and playback state such as position and blocks. Almost every member is a
 * plain getter or setter. The exceptions are two download setters that share fields with other
 * setters, and equals with hashCode, which make identity depend on dataId alone. Track adds no
 * writeToParcel of its own, so parceling a Track writes only dataId and kind.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

/**
 * A sound (track) with its album, announcer, play and download state.
 */
public class Track extends PlayableModel {
    /**
     * The fields declared below have no initializers, so kind stays track after construction;
     * dataId starts at 0 until set.
     */
    public Track() {
        kind = PlayableModel.KIND_TRACK;
    }

    /**
     * album and announcer are stored by reference and may be null; the getters return the same
     * objects.
     */
    private SubordinatedAlbum album;
    private Announcer announcer;
    private String trackTitle;
    private int duration;
    private String coverUrlSmall;
    private String coverUrlMiddle;
    /**
     * The three cover sizes and playCover are independent; unlike Album, no getter here falls back
     * from one size to another.
     */
    private String coverUrlLarge;
    private String playCover;
    private int categoryId;
    private long channelId;
    private long uid;
    private int type;
    /**
     * A String here, whereas XmPlayRecord keeps its start time as a long.
     */
    private String startTime;
    private int orderNum;
    /**
     * orderPositon, orderNum and orderPositionInAlbum are three separate ints; none is derived
     * from another.
     */
    private int orderPositon;
    private int orderPositionInAlbum;
    private int playSource;
    /**
     * paid, free, authorized, audition and vipFree are separate flags with no rule linking them,
     * so paid and free can both be true if a caller sets them that way.
     */
    private boolean paid;
    private boolean free;
    private boolean authorized;
    private int authorizedType;
    private boolean audition;
    private boolean antiLeech;
    private boolean like;
    private int paidTag;
    private int sampleDuration;
    private boolean video;
    /**
     * templateId and templateUrl are public, so they can be written directly as well as through
     * their setters; both routes change the same field.
     */
    public int templateId;
    public String templateUrl;
    /**
     * Two audio URLs kept apart; nothing in this class chooses between them.
     */
    private String playUrl24M4a;
    private String playUrl64M4a;
    /**
     * Plain ints; nothing checks trackQualityLevel or downloadQualityLevel against
     * highestQualityLevel.
     */
    private int trackQualityLevel;
    private int highestQualityLevel;
    private int videoQualityLevel;
    private String downloadUrl;
    /**
     * An int code the caller sets; this class never moves it from one state to another.
     */
    private int downloadStatus;
    /**
     * downloadSize is written by both setDownloadSize and setDownloadSizeForDownload, and
     * downloadCreated by both setDownloadCreated and setDownloadTime; whichever runs last wins.
     */
    private long downloadSize;
    /**
     * Separate from downloadSize and never capped by it, so a progress ratio built from the two
     * needs a guard for a downloadSize of 0.
     */
    private long downloadedSize;
    private long downloadCreated;
    private String downloadedSaveFilePath;
    private int downloadQualityLevel;
    private int downloadVideoQualityLevel;
    private long chargeFileSize;
    private boolean autoPaused;
    /**
     * The video download fields mirror the audio ones but are separate, so the audio
     * downloadStatus says nothing about videoDownloadStatus.
     */
    private String videoDownloadUrl;
    private int videoDownloadStatus;
    private long videoDownloadSize;
    /**
     * The playback state fields are plain ints set from outside; nothing checks blockIndex against
     * blockNum or dropPosition against dropEndPosition.
     */
    private int curPlayPos;
    private int blockIndex;
    private int blockNum;
    private int dropPosition;
    private int dropEndPosition;
    private int countDownRestTime;
    private int audioFadeDuration;
    private int deleteHistory;
    private boolean needProgressEventOnBg;
    private boolean shouldPlayTipAudio;
    private boolean vipFree;
    private int vipFreeType;

    public SubordinatedAlbum getAlbum() {
        return album;
    }

    public void setAlbum(SubordinatedAlbum album) {
        this.album = album;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    public void setAnnouncer(Announcer announcer) {
        this.announcer = announcer;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    public String getPlayCover() {
        return playCover;
    }

    public void setPlayCover(String playCover) {
        this.playCover = playCover;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getOrderPositon() {
        return orderPositon;
    }

    public void setOrderPositon(int orderPositon) {
        this.orderPositon = orderPositon;
    }

    public int getOrderPositionInAlbum() {
        return orderPositionInAlbum;
    }

    public void setOrderPositionInAlbum(int orderPositionInAlbum) {
        this.orderPositionInAlbum = orderPositionInAlbum;
    }

    public int getPlaySource() {
        return playSource;
    }

    public void setPlaySource(int playSource) {
        this.playSource = playSource;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public int getAuthorizedType() {
        return authorizedType;
    }

    public void setAuthorizedType(int authorizedType) {
        this.authorizedType = authorizedType;
    }

    public boolean isAudition() {
        return audition;
    }

    public void setAudition(boolean audition) {
        this.audition = audition;
    }

    public boolean isAntiLeech() {
        return antiLeech;
    }

    public void setAntiLeech(boolean antiLeech) {
        this.antiLeech = antiLeech;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public int getPaidTag() {
        return paidTag;
    }

    public void setPaidTag(int paidTag) {
        this.paidTag = paidTag;
    }

    public int getSampleDuration() {
        return sampleDuration;
    }

    public void setSampleDuration(int sampleDuration) {
        this.sampleDuration = sampleDuration;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public String getPlayUrl24M4a() {
        return playUrl24M4a;
    }

    public void setPlayUrl24M4a(String playUrl24M4a) {
        this.playUrl24M4a = playUrl24M4a;
    }

    public String getPlayUrl64M4a() {
        return playUrl64M4a;
    }

    public void setPlayUrl64M4a(String playUrl64M4a) {
        this.playUrl64M4a = playUrl64M4a;
    }

    public int getTrackQualityLevel() {
        return trackQualityLevel;
    }

    public void setTrackQualityLevel(int trackQualityLevel) {
        this.trackQualityLevel = trackQualityLevel;
    }

    public int getHighestQualityLevel() {
        return highestQualityLevel;
    }

    public void setHighestQualityLevel(int highestQualityLevel) {
        this.highestQualityLevel = highestQualityLevel;
    }

    public int getVideoQualityLevel() {
        return videoQualityLevel;
    }

    public void setVideoQualityLevel(int videoQualityLevel) {
        this.videoQualityLevel = videoQualityLevel;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getDownloadCreated() {
        return downloadCreated;
    }

    public void setDownloadCreated(long downloadCreated) {
        this.downloadCreated = downloadCreated;
    }

    public String getDownloadedSaveFilePath() {
        return downloadedSaveFilePath;
    }

    public void setDownloadedSaveFilePath(String downloadedSaveFilePath) {
        this.downloadedSaveFilePath = downloadedSaveFilePath;
    }

    public int getDownloadQualityLevel() {
        return downloadQualityLevel;
    }

    public void setDownloadQualityLevel(int downloadQualityLevel) {
        this.downloadQualityLevel = downloadQualityLevel;
    }

    public int getDownloadVideoQualityLevel() {
        return downloadVideoQualityLevel;
    }

    public void setDownloadVideoQualityLevel(int downloadVideoQualityLevel) {
        this.downloadVideoQualityLevel = downloadVideoQualityLevel;
    }

    public long getChargeFileSize() {
        return chargeFileSize;
    }

    public void setChargeFileSize(long chargeFileSize) {
        this.chargeFileSize = chargeFileSize;
    }

    public boolean isAutoPaused() {
        return autoPaused;
    }

    public void setAutoPaused(boolean autoPaused) {
        this.autoPaused = autoPaused;
    }

    public String getVideoDownloadUrl() {
        return videoDownloadUrl;
    }

    public void setVideoDownloadUrl(String videoDownloadUrl) {
        this.videoDownloadUrl = videoDownloadUrl;
    }

    public int getVideoDownloadStatus() {
        return videoDownloadStatus;
    }

    public void setVideoDownloadStatus(int videoDownloadStatus) {
        this.videoDownloadStatus = videoDownloadStatus;
    }

    public long getVideoDownloadSize() {
        return videoDownloadSize;
    }

    public void setVideoDownloadSize(long videoDownloadSize) {
        this.videoDownloadSize = videoDownloadSize;
    }

    public int getCurPlayPos() {
        return curPlayPos;
    }

    public void setCurPlayPos(int curPlayPos) {
        this.curPlayPos = curPlayPos;
    }

    public int getBlockIndex() {
        return blockIndex;
    }

    public void setBlockIndex(int blockIndex) {
        this.blockIndex = blockIndex;
    }

    public int getBlockNum() {
        return blockNum;
    }

    public void setBlockNum(int blockNum) {
        this.blockNum = blockNum;
    }

    public int getDropPosition() {
        return dropPosition;
    }

    public void setDropPosition(int dropPosition) {
        this.dropPosition = dropPosition;
    }

    public int getDropEndPosition() {
        return dropEndPosition;
    }

    public void setDropEndPosition(int dropEndPosition) {
        this.dropEndPosition = dropEndPosition;
    }

    public int getCountDownRestTime() {
        return countDownRestTime;
    }

    public void setCountDownRestTime(int countDownRestTime) {
        this.countDownRestTime = countDownRestTime;
    }

    public int getAudioFadeDuration() {
        return audioFadeDuration;
    }

    public void setAudioFadeDuration(int audioFadeDuration) {
        this.audioFadeDuration = audioFadeDuration;
    }

    public int getDeleteHistory() {
        return deleteHistory;
    }

    public void setDeleteHistory(int deleteHistory) {
        this.deleteHistory = deleteHistory;
    }

    public boolean isNeedProgressEventOnBg() {
        return needProgressEventOnBg;
    }

    public void setNeedProgressEventOnBg(boolean needProgressEventOnBg) {
        this.needProgressEventOnBg = needProgressEventOnBg;
    }

    public boolean isShouldPlayTipAudio() {
        return shouldPlayTipAudio;
    }

    public void setShouldPlayTipAudio(boolean shouldPlayTipAudio) {
        this.shouldPlayTipAudio = shouldPlayTipAudio;
    }

    /** Size of the file being downloaded, as the download task learns it. */
    public void setDownloadSizeForDownload(long downloadSize) {
        // Writes the same field as setDownloadSize, so getDownloadSize returns whichever of the
        // two was called last.
        this.downloadSize = downloadSize;
    }

    /** When the download was created (ms). */
    public void setDownloadTime(long downloadTime) {
        // Writes downloadCreated, so getDownloadCreated returns this value; this setter and
        // setDownloadCreated are interchangeable.
        this.downloadCreated = downloadTime;
    }

    public boolean isVipFree() {
        return vipFree;
    }

    public void setVipFree(boolean vipFree) {
        this.vipFree = vipFree;
    }

    public int getVipFreeType() {
        return vipFreeType;
    }

    public void setVipFreeType(int vipFreeType) {
        this.vipFreeType = vipFreeType;
    }

    /** Tracks are the same sound when their dataIds are equal. */
    @Override
    public boolean equals(Object o) {
        // Only dataId is compared; kind, title and download state are ignored. Subclasses of Track
        // match through instanceof, null gives false, and two fresh Tracks, both with dataId 0,
        // are equal.
        return o instanceof Track && ((Track) o).dataId == dataId;
    }

    @Override
    public int hashCode() {
        // Long.hashCode XORs the high and low 32 bits, so dataId 5 hashes to 5. This agrees with
        // equals because both use dataId alone; changing dataId on a Track already used as a
        // HashSet entry or HashMap key leaves it in the wrong bucket.
        return Long.hashCode(dataId);
    }
}
