/*
 * Defines what a share target must do and how targets are described in the share list. A caller
 * runs doShareAction with the activity, the model and the callback of this share. The target then
 * ends the share through shareSuccess or shareFail, and releaseData lets go of what it held for
 * that share. IShareTypeEnum is the description of a list entry: index, English name, title and
 * icon. CommonShareType supplies the five built-in entries, whose title and icon can be changed at
 * run time.
 */
package com.ximalaya.ting.android.shareservice.base;

import android.app.Activity;

import com.ximalaya.ting.android.shareservice.R;
import com.ximalaya.ting.android.shareservice.ShareModel;

/**
 * A share target (WeChat friend, Qzone...): shares a model and reports to the callback of the
 * share in progress.
 */
public interface IShareDstType {

    void doShareAction(Activity activity, ShareModel shareModel, IShareResultCallBack callBack);

    void shareSuccess();

    void shareFail(ShareFailMsg failMsg);

    /** Drops the model and callback of the last share. */
    void releaseData();

    /** What a target shows: its title and icon, its place in the list and its English name. */
    interface IShareTypeEnum {
        int getIndex();

        String getEnName();

        String getTitle();

        int getIconResId();
    }

    /**
     * The five built-in targets. Title and icon can be replaced through ShareConfig; the English
     * names are the channel names callers share by.
     */
    enum CommonShareType implements IShareTypeEnum {
        /**
         * Indexes 0 to 4 match the declaration order here. getIndex returns the stored value, not
         * ordinal(), so reordering the constants does not change any index.
         */
        TYPE_WX_CIRCLE(0, "weixinGroup", "微信朋友圈", R.drawable.share_sv_main_share_weixin_circle),
        TYPE_WX(1, "weixin", "微信好友", R.drawable.share_sv_main_share_weixin),
        TYPE_SINA_WB(2, "tSina", "新浪微博", R.drawable.share_sv_main_share_weibo),
        TYPE_QQ(3, "qq", "QQ好友", R.drawable.share_sv_main_share_qq_friend),
        TYPE_QZONE(4, "qzone", "QQ空间", R.drawable.share_sv_main_share_qq_zone);

        /**
         * index and enName are final, so the position and channel name of a built-in target never
         * change after class loading.
         */
        private final int index;
        private final String enName;
        /**
         * title and iconResId are not final, and setTitle and setIconResId change them on the enum
         * constant itself. Each constant is a single instance, so a change is seen everywhere that
         * constant is used, for the rest of the process.
         */
        private String title;
        private int iconResId;

        CommonShareType(int index, String enName, String title, int iconResId) {
            this.index = index;
            this.enName = enName;
            this.title = title;
            this.iconResId = iconResId;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public String getEnName() {
            return enName;
        }

        @Override
        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int getIconResId() {
            return iconResId;
        }

        public void setIconResId(int iconResId) {
            this.iconResId = iconResId;
        }
    }
}
