/*
 * Registers Sina Weibo as a share target (index 3, key "mSina") and runs a share by starting
 * SinaShareActivity with this target's share model. Before that activity starts, doShare places a
 * listener in the process-wide ShareCallbackHolder. That listener turns the activity's result code
 * into shareSuccess or shareFail. The holder is created lazily and clears itself after each
 * result, so every share needs its own doShare call.
 */
package com.ximalaya.ting.android.openplatform.share.sina;

import android.app.Activity;
import android.content.Intent;

import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.shareservice.AbstractShareType;
import com.ximalaya.ting.android.shareservice.ShareModel;
import com.ximalaya.ting.android.shareservice.base.IShareDstType;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class SinaShareType extends AbstractShareType {

    public static final String KEY_WB_TYPE = "mSina";
    public static final String KEY_WB_SHARE_MODEL = "wb_model";

    public SinaShareType() {
        super(new IShareDstType.IShareTypeEnum() {

            @Override
            public int getIndex() {
                return 3;
            }

            @Override
            public String getEnName() {
                return KEY_WB_TYPE;
            }

            @Override
            public String getTitle() {
                return "新浪微博";
            }

            @Override
            public int getIconResId() {
                return R.drawable.share_sv_main_share_weibo;
            }
        });
        AppMethodBeat.i(40261);
        AppMethodBeat.o(40261);
    }

    @Override
    public final void doShare(Activity context) {
        AppMethodBeat.i(40262);
        // The listener is set before the activity starts because the activity reports through this
        // same holder. Code 0 means success and 1 means failure with code 6. Any other value,
        // including 2 for cancel, is reported as failure with code 2.
        ShareCallbackHolder.getInstance().listener = new ShareResultListener() {
            @Override
            public void onShareResult(int resultCode) {
                AppMethodBeat.i(39964);
                if (resultCode == 0) {
                    shareSuccess();
                    AppMethodBeat.o(39964);
                } else if (resultCode == 1) {
                    shareFail(new ShareFailMsg(6, "分享失败！"));
                    AppMethodBeat.o(39964);
                } else {
                    shareFail(new ShareFailMsg(2, "分享取消！"));
                    AppMethodBeat.o(39964);
                }
            }
        };
        Intent intent = new Intent(context, SinaShareActivity.class);
        // SinaShareActivity.onCreate reads this extra back under the same key as a
        // WeiboShareParams.
        intent.putExtra(KEY_WB_SHARE_MODEL, (ShareModel.ShareContentWithDefault) this.shareModel);
        context.startActivity(intent);
        AppMethodBeat.o(40262);
    }

    /**
     * Carries the result listener from doShare to SinaShareActivity across the activity boundary
     * through a static instance.
     */
    public static final class ShareCallbackHolder {

        private static ShareCallbackHolder instance;

        ShareResultListener listener;

        public static ShareCallbackHolder getInstance() {
            AppMethodBeat.i(40905);
            // Created on first use. After notifyResult clears it, the next call builds a new
            // holder that has no listener.
            if (null == instance) {
                instance = new ShareCallbackHolder();
            }
            ShareCallbackHolder shareCallbackHolder = instance;
            AppMethodBeat.o(40905);
            return shareCallbackHolder;
        }

        public void notifyResult(int resultCode) {
            AppMethodBeat.i(40906);
            if (null != listener) {
                listener.onShareResult(resultCode);
            }

            // Dropping the singleton also drops its listener, so a second result for the same
            // share reaches no one.
            if (null != instance) {
                instance = null;
            }
            AppMethodBeat.o(40906);
        }
    }

    interface ShareResultListener {
        void onShareResult(int resultCode);
    }
}
