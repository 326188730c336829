/*
 * Shares a ShareModel.ShareMiniProgramContent to WeChat through the open SDK and reports the
 * outcome through shareSuccess or shareFail. doShare builds one media object from the content type
 * and stops with fail code 6 for an unsupported type or when WeChat is reported missing. It then
 * fills a WXMediaMessage and a SendMessageToWX.Req aimed at a friend chat or the timeline. A
 * WXCallback keyed by the request's transaction is registered with CallbackRegistry before
 * sendReq, and its onResult later maps WeChat's answer to success, cancel (code 2) or failure
 * (code 6).
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.shareservice.base.IShareDstType;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;
import com.ximalaya.ting.android.wxcallback.wxsharelogin.ShareLoginConfig;
import com.ximalaya.ting.android.wxcallback.wxsharelogin.WXCallback;
import com.ximalaya.ting.android.wxcallback.wxsharelogin.CallbackRegistry;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class WeChatShareType extends AbstractShareType {
    public WeChatShareType(IShareDstType.IShareTypeEnum typeEnum) {
        super(typeEnum);
    }

    @Override
    public void doShare(final Activity activity) {
        AppMethodBeat.i(12492);
        // shareModel must be a ShareMiniProgramContent, or this cast throws ClassCastException.
        ShareModel.ShareMiniProgramContent shareMiniProgramContent = (ShareModel.ShareMiniProgramContent) shareModel;

        WXMediaMessage.IMediaObject mediaObject = null;
        // Content types are 0 music, 3 web page, 1 image from a bitmap, 5 mini program and 2 text;
        // any other value leaves mediaObject null.
        if (shareMiniProgramContent.getShareContentType() == 0) {
            WXMusicObject wxMusicObject = new WXMusicObject();
            wxMusicObject.musicUrl = shareMiniProgramContent.getMusicUrl();
            wxMusicObject.musicDataUrl = shareMiniProgramContent.getAudioUrl();
            mediaObject = wxMusicObject;
        } else if (shareMiniProgramContent.getShareContentType() == 3)  {
            WXWebpageObject textObj = new WXWebpageObject();
            textObj.webpageUrl =  shareMiniProgramContent.getWebpageUrl();
            mediaObject =textObj;
        } else if (shareMiniProgramContent.getShareContentType() == 1) {
            WXImageObject imgObj = new WXImageObject(shareMiniProgramContent.getImgBmp());
            mediaObject = imgObj;
        } else if (shareMiniProgramContent.getShareContentType() == 5) {
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            miniProgram.webpageUrl = shareMiniProgramContent.getWebpageUrl();
            miniProgram.userName = shareMiniProgramContent.getUserName();     // 小程序原始id
            miniProgram.path = shareMiniProgramContent.getPath();            //小程序页面路径;
            miniProgram.miniprogramType = shareMiniProgramContent.getMiniprogramType();
            mediaObject = miniProgram;
        } else if (shareMiniProgramContent.getShareContentType() == 2) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = shareMiniProgramContent.getContent();
            mediaObject = textObj;
        }
        // Unsupported types fail before any WeChat API object is created or any callback
        // registered.
        if (mediaObject == null) {
            shareFail(new ShareFailMsg(6, "暂时不支持此类型的分享！"));
            AppMethodBeat.o(12492);
            return;
        }

        // The API is created from the application context with the configured app id and
        // registered again on every call.
        final IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), ShareLoginConfig.wxAppId, false);
        api.registerApp(ShareLoginConfig.wxAppId);
        boolean checkInstalled = true;// 是否安装了微信，检测异常时视为已安装
        try {
            checkInstalled = api.isWXAppInstalled();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Only a definite false from isWXAppInstalled stops the share here.
        if (!checkInstalled) {
            shareFail(new ShareFailMsg(6, "请安装微信"));
            AppMethodBeat.o(12492);
            return;
        }

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = mediaObject;
        msg.title = shareMiniProgramContent.getTitle();
        msg.thumbData = shareMiniProgramContent.getThumbData();
        msg.description = shareMiniProgramContent.getDescription();

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // destType 0 targets a friend chat with transaction "0"; any other value targets the
        // timeline with "1". The transaction string is also the key the callback is registered
        // under.
        if (shareMiniProgramContent.getDestType() == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.transaction = "0";
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            req.transaction = "1";
        }
        // Registered before sendReq so it is in place before any reply for this transaction can
        // come back.
        CallbackRegistry.getInstance()
                .register(new WXCallback(req.transaction) {
                    @Override
                    public void onResult(boolean success, String errorMsg, int errorCode) {
                        AppMethodBeat.i(12493);
                        if (success) {
                            //微信分享成功
                            shareSuccess();
                            AppMethodBeat.o(12493);
                            return;
                        }

                        // On failure, a WeChat whose supported API level is below 553779201 is
                        // reported as too old instead of the actual error; if the level cannot be
                        // read, the error mapping below still runs.
                        try {
                            //判断微信版本
                            int wxSdkVersion = api.getWXAppSupportAPI();
                            if (wxSdkVersion < 553779201) {
                                shareFail(new ShareFailMsg(6, "微信版本过低"));
                                AppMethodBeat.o(12493);
                                return;
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        ShareFailMsg shareFailMsg = null;
                        // A user cancel becomes code 2; every other error becomes code 6 with
                        // WeChat's message, or a default text when that message is null.
                        if (errorCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                            shareFailMsg = new ShareFailMsg(2, "分享取消");
                        } else {
                            shareFailMsg = new ShareFailMsg(6, errorMsg != null ? errorMsg : "分享失败，请稍后尝试！");
                        }
                        shareFail(shareFailMsg);
                        AppMethodBeat.o(12493);
                    }
                });
        // A false return from sendReq fails at once with code 6.
        if (!api.sendReq(req)) {
            shareFail(new ShareFailMsg(6, "分享失败，请稍后尝试！"));
        }

        AppMethodBeat.o(12492);
    }


}
