/*
 * Holds the fields of a login result, inheriting from BaseResponse, behind getters and setters
 * that store and return values unchanged. The one derived value is getMobileSmallLogo, which falls
 * back from the small avatar URL to the middle one and then the large one. getNickname and the
 * other logo getters return their own field as is. Fields keep Java defaults until set: null
 * strings, zero uid and userType, and false flags.
 */
package com.ximalaya.ting.android.host.manager.login.model;

import android.text.TextUtils;

import com.ximalaya.ting.android.loginservice.BaseResponse;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class LoginInfoModelNew extends BaseResponse {
    private String loginType;
    private int userType;
    /**
     * Starts at 0 until setUid runs, so through this class alone an unset uid cannot be told apart
     * from a stored 0.
     */
    private long uid;
    private String token;
    private String fakeToken;
    private boolean toSetPwd; // 是否要提示设置密码
    private String mobileMask;
    private String mobile;
    private String mobileCipher;
    private String captchaInfo;
    private String bizKey;
    /**
     * Written by setFirst and read by isFirst; the field and the method share the name isFirst,
     * which Java allows.
     */
    private boolean isFirst;
    private boolean mHasCreateGroupPermission;
    private boolean mVerified;

    private String mNickname; // 昵称

    private String mMobileLargeLogo; // 最大尺寸的头像
    private String mMobileMiddleLogo; // 中图
    private String mMobileSmallLogo; // 小图
    /**
     * Both getVip and isVip return this same field, so either accessor gives the same answer.
     */
    private boolean isVip;
    private String smsKey;
    private String email;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean getToSetPwd() {
        return toSetPwd;
    }

    public void setToSetPwd(boolean toSetPwd) {
        this.toSetPwd = toSetPwd;
    }

    public String getMobileMask() {
        return mobileMask;
    }

    public void setMobileMask(String mobileMask) {
        this.mobileMask = mobileMask;
    }

    public String getMobileCipher() {
        return mobileCipher;
    }

    public void setMobileCipher(String mobileCipher) {
        this.mobileCipher = mobileCipher;
    }

    public String getCaptchaInfo() {
        return captchaInfo;
    }

    public void setCaptchaInfo(String captchaInfo) {
        this.captchaInfo = captchaInfo;
    }

    public String getBizKey() {
        return bizKey;
    }

    public void setBizKey(String bizKey) {
        this.bizKey = bizKey;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setMobileLargeLogo(String largeLogo) {
        this.mMobileLargeLogo = largeLogo;
    }

    /**
     * Unlike getMobileSmallLogo, there is no fallback here: this returns null when only the other
     * sizes were set.
     */
    public String getMobileLargeLogo() {
        return mMobileLargeLogo;
    }

    public void setMobileMiddleLogo(String middleLogo) {
        this.mMobileMiddleLogo = middleLogo;
    }

    public String getMobileMiddleLogo() {
        return mMobileMiddleLogo;
    }

    public void setMobileSmallLogo(String smallLogo) {
        this.mMobileSmallLogo = smallLogo;
    }

    /**
     * Returns the first non-empty value of the small, middle and large logo, using
     * TextUtils.isEmpty, which treats both null and "" as empty. Example: small "" and middle
     * "m.jpg" give "m.jpg"; small null, middle null and large "l.jpg" give "l.jpg".
     */
    public String getMobileSmallLogo() {
        AppMethodBeat.i(2675);
        if (!TextUtils.isEmpty(mMobileSmallLogo)) {
            AppMethodBeat.o(2675);
            return mMobileSmallLogo;
        } else if (!TextUtils.isEmpty(mMobileMiddleLogo)) {
            AppMethodBeat.o(2675);
            return mMobileMiddleLogo;
        } else {
            AppMethodBeat.o(2675);
            return mMobileLargeLogo;
        }
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public boolean getVip() {
        return isVip;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public boolean isVerified() {
        return mVerified;
    }

    public void setVerified(boolean verified) {
        this.mVerified = verified;
    }

    public void setHasCreateGroupPermission(boolean hasCreateGroupPermission) {
        this.mHasCreateGroupPermission = hasCreateGroupPermission;
    }

    public boolean getHasCreateGroupPermission() {
        return mHasCreateGroupPermission;
    }

    public String getFakeToken() {
        return fakeToken;
    }

    public void setFakeToken(String fakeToken) {
        this.fakeToken = fakeToken;
    }

    public String getSmsKey() {
        return smsKey;
    }

    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }
}
