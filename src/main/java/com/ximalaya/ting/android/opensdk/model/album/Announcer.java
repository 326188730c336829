/*
 * Plain bean for an announcer: id, nickname, avatar URL, follower count, and verification and
 * grade codes. Each field has a getter and a setter, with no logic between them.
 */
package com.ximalaya.ting.android.opensdk.model.album;

/**
 * The announcer of a track or album.
 */
public class Announcer {
    private long announcerId;
    private String nickname;
    private String avatarUrl;
    private int followerCount;
    /**
     * verified and verifyType are separate fields, and setting one never changes the other, so
     * code reading both must keep them in step itself.
     */
    private boolean verified;
    private int verifyType;
    private int anchorGrade;
    /**
     * The accessors are named getVLogoType and setVLogoType. Under java.beans naming, the property
     * derived from them is "VLogoType", not the field name vLogoType.
     */
    private int vLogoType;

    public long getAnnouncerId() {
        return announcerId;
    }

    public void setAnnouncerId(long announcerId) {
        this.announcerId = announcerId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public int getAnchorGrade() {
        return anchorGrade;
    }

    public void setAnchorGrade(int anchorGrade) {
        this.anchorGrade = anchorGrade;
    }

    public int getVLogoType() {
        return vLogoType;
    }

    public void setVLogoType(int vLogoType) {
        this.vLogoType = vLogoType;
    }
}
