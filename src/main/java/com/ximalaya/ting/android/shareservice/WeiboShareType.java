/*
 * Shares a ShareModel.ShareContentWithDefault to Weibo by starting SinaWBShareActivity with the
 * model as an intent extra, and receives the outcome as an int through a static dispatcher.
 * doShare stores its callback in the dispatcher before the activity starts; a later dispatchResult
 * call triggers it, mapping 0 to shareSuccess, 1 to fail code 6 and any other value to cancel code
 * 2. After one dispatch the static instance is dropped, so the next getInstance creates a fresh
 * dispatcher with no callback.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;
import android.content.Intent;

import com.ximalaya.ting.android.shareservice.base.IShareDstType;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class WeiboShareType extends AbstractShareType {
    interface WeiboShareCallback {
        void onResult(int result);
    }

    /**
     * 微博分享内容在Intent中的key值
     */
    public static final String KEY_WB_SHARE_MODEL = "wb_model";

    /**
     * Holds the Weibo share callback; the instance is released after a result is dispatched.
     */
    static final class WeiboShareDispatcher {
        private static WeiboShareDispatcher instance;

        /**
         * Lazily creates the shared instance when none exists, including after dispatchResult has
         * cleared it.
         */
        public static WeiboShareDispatcher getInstance() {
            AppMethodBeat.i(12470);
            if (null == instance) instance = new WeiboShareDispatcher();
            WeiboShareDispatcher weiboShareDispatcher = instance;
            AppMethodBeat.o(12470);
            return weiboShareDispatcher;
        }

        /**
         * Set by doShare; a later doShare on the same instance replaces it, so only the most
         * recent share receives the result.
         */
        WeiboShareCallback listener;

        public void dispatchResult(int result) {
            AppMethodBeat.i(12471);
            if (null != this.listener) this.listener.onResult(result);
            // Clearing the static instance makes the next getInstance start fresh, while this
            // object keeps its listener.
            if (null != instance) instance = null;
            AppMethodBeat.o(12471);
        }
    }

    public WeiboShareType(IShareDstType.IShareTypeEnum type) {
        super(type);
    }

    @Override
    protected final void doShare(Activity activity) {
        AppMethodBeat.i(12494);
        // 当前只能接收到一个响应，分享完成（不管成功失败）后释放回调实例
        WeiboShareDispatcher.getInstance().listener = new WeiboShareCallback() {
            @Override
            public final void onResult(int result) {
                AppMethodBeat.i(12486);
                if (result == 0) {
                    // 分享成功
                    shareSuccess();
                } else if (result == 1) {
                    // 分享失败
                    shareFail(new ShareFailMsg(6, "分享失败！"));
                } else {
                    shareFail(new ShareFailMsg(2, "分享取消！"));
                }
                AppMethodBeat.o(12486);
            }
        };

        // The model must be a ShareContentWithDefault, or the cast on the next line throws
        // ClassCastException before the activity starts.
        final Intent intent = new Intent(activity, SinaWBShareActivity.class);
        intent.putExtra(KEY_WB_SHARE_MODEL, (ShareModel.ShareContentWithDefault) shareModel);
        activity.startActivity(intent);
        AppMethodBeat.o(12494);
    }

}
