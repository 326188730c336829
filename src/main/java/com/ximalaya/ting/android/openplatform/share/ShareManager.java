/*
 * Runs one share request for an activity from start to finish. share checks the content, then
 * either uses the channel already set on it or shows a four-column dialog where the user picks
 * one, and that choice is written back into the content. The chosen type then goes through an
 * install check for the channel's client app and a switch that hands the content to
 * WeChatShareHelper, ShareExecutor or ShareHelper by channel key. Every outcome goes through one
 * ShareResultCallbackWrapper, which forwards only the first one and then releases the selected
 * share type's callback in the service.
 */
package com.ximalaya.ting.android.openplatform.share;

import android.app.Activity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.ximalaya.ting.android.openplatform.share.sina.SinaShareType;
import com.ximalaya.ting.android.openplatform.util.AppInfo;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.shareservice.AbstractShareType;
import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.IShareService;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 所有分享类型等应用实际类型转换至此类
 */
public class ShareManager {

    /**
     * Built once when the class loads and describes the ShareDialog.show call in showShareDialog.
     * Each call uses it to make the join point passed to the tracing hook.
     */
    private static final JoinPoint.StaticPart dialogShowPoint;

    static {
        AppMethodBeat.i(39992);
        Factory factory = new Factory("ShareManager.java", ShareManager.class);
        dialogShowPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "show", "com.ximalaya.ting.android.openplatform.share.ShareDialog", "", "", "", "void"), 79);
        AppMethodBeat.o(39992);
    }

    private Activity activity;

    /**
     * 分享的内容
     */
    private ShareContent shareContent;

    /**
     * 用户选择的分享途径
     */
    private AbstractShareType selectedShareType;

    /**
     * 回调接口
     */
    private ShareResultCallbackWrapper resultCallback;

    /**
     * The wrapped callback is created first so that later failure paths can report through it.
     * Each new manager adds a SinaShareType to the share service, when that service is found.
     */
    public ShareManager(Activity activity, ShareContent shareContent,
                        IShareResultCallBack shareResultCallBack) {
        AppMethodBeat.i(39984);
        this.activity = activity;
        this.shareContent = shareContent;
        this.resultCallback = new ShareResultCallbackWrapper(shareResultCallBack);
        IShareService service = ServiceManager.getInstance().getService(OpenShareService.class);
        if (service != null) {
            service.addShareType(new SinaShareType());
        }
        AppMethodBeat.o(39984);
    }

    /**
     * Returns null after reporting failure when the activity is missing or finishing. Otherwise it
     * returns the dialog, which is already shown.
     */
    private ShareDialog showShareDialog() {
        AppMethodBeat.i(39985);
        ShareDialog dialog = null;
        if (activity == null || activity.isFinishing()) {
            resultCallback.onShareFail(
                    new ShareFailMsg(1, "页面已关闭")
            );
            AppMethodBeat.o(39985);
            return dialog;
        }
        dialog = new ShareDialog(activity, shareContent, new OnShareTypeSelectedListener() {
            @Override
            public final void onShareTypeSelected(AbstractShareType shareType) {
                AppMethodBeat.i(40936);
                // The dialog's choice is written into shareContent.channel before sharing, because
                // checkAppAndShare and dispatchShare branch on the channel string, not on the
                // share type object.
                shareContent.channel = shareType.getEnName();
                shareWith(shareType);
                AppMethodBeat.o(40936);
            }
        });
        // Cancelling the dialog reports failure code 2, which is separate from the code 1 used for
        // errors.
        dialog.setOnCancelListener(new ShareDialog.ShareCancelCallback() {
            @Override
            public final void onCancel2() {
                AppMethodBeat.i(40598);
                resultCallback.onShareFail(
                        new ShareFailMsg(2, "用户取消")
                );
                AppMethodBeat.o(40598);
            }
        });
        dialog.setColumnNumbers(4);
        // The window is shown while it cannot take focus, so the activity's system UI visibility
        // can be copied onto the dialog's decor view first. The flag is cleared afterwards so the
        // dialog can take focus and input.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        JoinPoint joinPoint = Factory.makeJP(dialogShowPoint, this, dialog);
        // The tracing hook runs after show whether show returns or throws, and the throwable is
        // rethrown unchanged.
        try {
            dialog.show();
        } catch (Throwable t) {
            PluginAgent.aspectOf().afterDialogShow(joinPoint);
            AppMethodBeat.o(39985);
            throw t;
        }
        PluginAgent.aspectOf().afterDialogShow(joinPoint);
        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        AppMethodBeat.o(39985);
        return dialog;
    }

    /**
     * Use this method for sharing.
     */
    public final void share() {
        AppMethodBeat.i(39986);
        // An "image" share needs imageUrl and a "music" share needs musicUrl; other types only
        // need non-null content. Any failed check reports code 1 before a dialog or share type is
        // touched.
        if ((activity == null || activity.isFinishing()) || shareContent == null
                || ("image".equals(shareContent.type) && TextUtils.isEmpty(shareContent.imageUrl))
                || ("music".equals(shareContent.type) && TextUtils.isEmpty(shareContent.musicUrl))) {
            resultCallback.onShareFail(
                    new ShareFailMsg(1, "参数错误")
            );
            AppMethodBeat.o(39986);
            return;
        }
        // An empty channel means the user picks one in the dialog. Otherwise the channel must
        // match a registered share type, so an unknown key fails with code 1 instead of showing
        // the dialog.
        if (TextUtils.isEmpty(shareContent.channel)) {
            showShareDialog();
            AppMethodBeat.o(39986);
        } else {
            this.selectedShareType = findShareType(shareContent.channel);
            if (selectedShareType != null) {
                shareWith(selectedShareType);
                AppMethodBeat.o(39986);
                return;
            }
            resultCallback.onShareFail(
                    new ShareFailMsg(1, "分享类型错误")
            );
            AppMethodBeat.o(39986);
        }
    }

    /**
     * find share type by share channel
     *
     * @return share type
     */
    public static AbstractShareType findShareType(String channel) {
        AppMethodBeat.i(39987);
        IShareService shareService =
                (IShareService) ServiceManager.getInstance().getService(OpenShareService.class);
        // Gives null when no share type is registered under the channel, and share() turns that
        // into a failure.
        AbstractShareType androidShareType = shareService.queryShareType(channel);
        AppMethodBeat.o(39987);
        return androidShareType;
    }

    /**
     * @param shareType selected share type
     */
    private void shareWith(AbstractShareType shareType) {
        AppMethodBeat.i(39988);
        this.selectedShareType = shareType;
        checkAppAndShare(shareContent);
        AppMethodBeat.o(39988);
    }

    /**
     * 判断是否安装应用
     */
    private void checkAppAndShare(ShareContent shareContent) {
        AppMethodBeat.i(39989);
        if (resultCallback != null) {
            // This check runs only when a wrapper is present. "qq" requires one client package,
            // while "weixin" and "weixinGroup" require another, and a missing app fails with code
            // 99. Other channels skip the check.
            if (shareContent.channel.equals("qq")) {
                if (!AppInfo.isPackageInstalled(activity, "com.tencent.mobileqq")) {
                    resultCallback.onShareFail(new ShareFailMsg(99, "请安装QQ客户端"));
                    AppMethodBeat.o(39989);
                    return;
                }
            } else if (shareContent.channel.equals("weixin") || shareContent.channel.equals("weixinGroup")) {
                if (!AppInfo.isPackageInstalled(activity, "com.tencent.mm")) {
                    resultCallback.onShareFail(new ShareFailMsg(99, "请安装微信客户端"));
                    AppMethodBeat.o(39989);
                    return;
                }
            }
        }

        dispatchShare(shareContent);
        AppMethodBeat.o(39989);
    }

    /**
     * 执行分享
     */
    private void dispatchShare(ShareContent shareContent) {
        AppMethodBeat.i(39990);
        // Works in two steps: the channel key becomes a small code, then the code picks the
        // helper. For example, "qzone" gives 3 and goes to shareNews, while "qq" gives 2 and goes
        // to shareImage for "image" content or to shareLink otherwise. A key not listed keeps -1
        // and reaches the default failure.
        int pretreatType = -1;
        switch (shareContent.channel) {
            case "weixin":
                pretreatType = 0;
                break;
            case "weixinGroup":
                pretreatType = 1;
                break;
            case "qq":
                pretreatType = 2;
                break;
            case "qzone":
                pretreatType = 3;
                break;
            case "tSina":
                pretreatType = 4;
                break;
            case "mSina":
                pretreatType = 5;
                break;
        }
        switch (pretreatType) {
            case 0:
            case 1:
                new WeChatShareHelper().shareMedia(shareContent, activity, resultCallback);
                AppMethodBeat.o(39990);
                return;
            case 2:
                if ("image".equals(shareContent.type)) {
                    new ShareExecutor().shareImage(shareContent, activity, shareContent.imageUrl, resultCallback);
                    AppMethodBeat.o(39990);
                    return;
                }
                new ShareExecutor().shareLink(shareContent, activity, resultCallback);
                AppMethodBeat.o(39990);
                return;
            case 3:
                new ShareExecutor().shareNews(shareContent, activity, resultCallback);
                AppMethodBeat.o(39990);
                return;
            case 4:
            case 5:
                new ShareHelper().shareToWeibo(activity, shareContent, resultCallback);
                AppMethodBeat.o(39990);
                return;
            default:
                resultCallback.onShareFail(
                        new ShareFailMsg(1, "暂时不支持此分享类型！")
                );
                AppMethodBeat.o(39990);
        }
    }

    /**
     * An inner class, so at release it reads the outer manager's selectedShareType as it is at
     * that moment.
     */
    public final class ShareResultCallbackWrapper implements IShareResultCallBack {

        private IShareResultCallBack callback;

        public ShareResultCallbackWrapper(IShareResultCallBack callback) {
            this.callback = callback;
        }

        /**
         * Clears the wrapped callback after the first outcome, so later success or failure calls
         * are not forwarded. The release in the service still runs on every call.
         */
        private void releaseCallback() {
            AppMethodBeat.i(40363);
            ((OpenShareService) ServiceManager.getInstance().getService(OpenShareService.class))
                    .releaseShareTypeCallback(selectedShareType);
            callback = null;
            AppMethodBeat.o(40363);
        }

        @Override
        public final void onShareSuccess() {
            AppMethodBeat.i(40364);
            IShareResultCallBack callBack = this.callback;
            if (callBack != null) {
                callBack.onShareSuccess();
            }
            releaseCallback();
            AppMethodBeat.o(40364);
        }

        @Override
        public final void onShareFail(ShareFailMsg shareFailMsg) {
            AppMethodBeat.i(40365);
            IShareResultCallBack callBack = this.callback;
            if (callBack != null) {
                callBack.onShareFail(shareFailMsg);
            }
            releaseCallback();
            AppMethodBeat.o(40365);
        }

    }

    /**
     * Implemented in showShareDialog to receive the user's pick from the dialog.
     */
    public interface OnShareTypeSelectedListener {
        void onShareTypeSelected(AbstractShareType shareType);
    }

}
