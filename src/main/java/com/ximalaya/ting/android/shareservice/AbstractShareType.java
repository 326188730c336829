/*
 * Base for share destinations, holding each destination's title, index, icon resource and English
 * name, and running one share at a time. doShareAction checks the Activity, stores the model and
 * callback in fields, then calls the subclass's doShare. The subclass later calls shareSuccess or
 * shareFail, which forward to the stored callback if there is one. releaseData clears both fields,
 * so any result reported after it reaches no caller. Equality and hashing rest on enName alone.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;

import com.ximalaya.ting.android.shareservice.base.IShareDstType;
import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;

/**
 * 分享平台
 */
public abstract class AbstractShareType implements IShareDstType {
    /**
     * Set by doShareAction and cleared by releaseData; while it is null, shareSuccess and
     * shareFail do nothing.
     */
    private IShareResultCallBack shareResultCallBack = null;
    private String title;
    private int index;
    private int iconResId;
    private String enName;
    /**
     * Model of the share in progress, read by subclasses during doShare; null after releaseData.
     */
    protected ShareModel shareModel;

    public AbstractShareType(String mYiShareTypeStr, int index, int iconResId, String enName) {
        this.title = mYiShareTypeStr;
        this.index = index;
        this.iconResId = iconResId;
        this.enName = enName;
    }

    /**
     * The four values are copied from the enum once, so later changes to the enum do not reach
     * this instance.
     */
    public AbstractShareType(IShareTypeEnum shareEnum) {
        this(shareEnum.getTitle(), shareEnum.getIndex(), shareEnum.getIconResId(), shareEnum.getEnName());
    }

    @Override
    public void shareSuccess() {
        if (shareResultCallBack != null) shareResultCallBack.onShareSuccess();
    }

    @Override
    public void shareFail(ShareFailMsg failMsg) {
        if (shareResultCallBack != null) shareResultCallBack.onShareFail(failMsg);
    }

    @Override
    public void doShareAction(Activity activity, ShareModel shareModel, IShareResultCallBack shareResultCallBack) {
        // A null or finishing Activity fails with code 6 before anything is stored, so the failure
        // goes to whatever callback is still stored from an earlier call, not to the one passed
        // here.
        if (activity == null || activity.isFinishing()) {
            shareFail(new ShareFailMsg(6, "无效的参数！"));
            return;
        }
        // Stored before doShare so that the subclass and the result methods see this share's model
        // and callback.
        this.shareModel = shareModel;
        this.shareResultCallBack = shareResultCallBack;
        doShare(activity);
    }

    @Override
    public void releaseData() {
        shareResultCallBack = null;
        shareModel = null;
    }

    @Override
    public int hashCode() {
        // Adds 629 to the enName hash; a null enName hashes to 0.
        return enName != null ? enName.hashCode() + 629 : 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Two types are equal when their enName strings match; ShareServiceImpl.addShareType
        // relies on this to skip duplicates.
        return (obj != null && obj instanceof AbstractShareType) && (enName.equals(((AbstractShareType) obj).enName));
    }

    /**
     * shareModel and the callback are already set when this runs; results reach the caller only
     * through shareSuccess or shareFail.
     */
    protected abstract void doShare(Activity activity);

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getEnName() {
        return enName;
    }
}
