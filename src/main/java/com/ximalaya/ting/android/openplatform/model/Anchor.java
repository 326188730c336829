/*
 * Plain bean with no parsing or checks: each setter stores its value as given and the matching
 * getter returns it, with uid 0 and both strings null until set.
 */
package com.ximalaya.ting.android.openplatform.model;

/** A user shown with an album (its friend listeners): uid, nickname and logo. */
public class Anchor {
    private long uid;
    private String nickName;
    private String logo;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
