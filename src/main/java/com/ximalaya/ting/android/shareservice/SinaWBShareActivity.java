/*
 * Activity that posts one share to Weibo through the Weibo SDK and then closes. onCreate reads a
 * ShareContentWithDefault from the wb_model extra and registers the SDK with the app id, redirect
 * URL and scope from ShareLoginConfig. It then builds a WeiboMultiMessage according to the model's
 * content type and hands it to WbShareHandler. onActivityResult passes the returned Intent to the
 * handler with this activity as the WbShareCallback. Each callback method sends a result code to
 * WeiboShareDispatcher and finishes without a transition animation.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.b.j;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.ximalaya.ting.android.shareservice.ShareModel.ShareContentWithDefault;
import com.ximalaya.ting.android.shareservice.WeiboShareType.WeiboShareDispatcher;
import com.ximalaya.ting.android.wxcallback.wxsharelogin.ShareLoginConfig;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;

public class SinaWBShareActivity extends Activity implements WbShareCallback {
    /**
     * Set once in onCreate; buildTextObject reads it, so it must be set before that call.
     */
    private ShareContentWithDefault shareModel;
    private WbShareHandler shareHandler;
    /**
     * Ensures that a result Intent reaches the handler at most once per activity instance.
     */
    private boolean resultHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppMethodBeat.i(12459);
        AppMethodBeat.create(this);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A null extra closes the activity at once, and no result is dispatched.
        shareModel = (ShareContentWithDefault) intent.getSerializableExtra("wb_model");
        //获取传递过来的数据
        if (shareModel == null) {
            finish();
            AppMethodBeat.o(12459);
            return;
        }

        // The SDK is installed with the application context before the handler is created and
        // registered.
        WbSdk.install(this.getApplicationContext(), new AuthInfo(this.getApplicationContext(), ShareLoginConfig.weiboAppId, ShareLoginConfig.weiboRedirectUrl, ShareLoginConfig.weiboScope));

        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        WeiboMultiMessage multiMessage = new WeiboMultiMessage();
        // The content type picks the message: IMAGE sends only an image, TEXT only text, and any
        // other code, including the default 0, sends text, a webpage object and an image built
        // from thumbData.
        if (shareModel.getShareContentType() == ShareContentWithDefault.SHARE_CONTENT_IMAGE) {
            // IMAGE shares prefer shareBitmap and fall back to thumbData.
            byte[] thumbData = shareModel.getShareBitmap() != null ? shareModel.getShareBitmap() : shareModel.getThumbData();
            ImageObject imageObject = buildImageObject(thumbData);
            multiMessage.imageObject = imageObject;
        } else if (shareModel.getShareContentType() == ShareContentWithDefault.SHARE_CONTENT_TEXT) {
            multiMessage.textObject = buildTextObject();
        } else {
            TextObject textObject = buildTextObject();
            multiMessage.textObject = textObject;

            WebpageObject mediaObject = new WebpageObject();
            mediaObject.identify = j.a();
            mediaObject.description = shareModel.getDescription();
            // Here the order is reversed: thumbData first, with shareBitmap as the fallback.
            mediaObject.thumbData = shareModel.getThumbData() == null ? shareModel.getShareBitmap() : shareModel.getThumbData();
            mediaObject.actionUrl = shareModel.getShareUrl();
            mediaObject.defaultText = shareModel.getDefaultContent();
            multiMessage.mediaObject = mediaObject;
            // Uses thumbData only, so a model that has only shareBitmap yields an image object
            // whose imageData is null.
            ImageObject imageObject = buildImageObject(shareModel.getThumbData());
            multiMessage.imageObject = imageObject;
        }

        boolean weiboInstalled = isWeiboInstalled(this.getApplicationContext());
        // Without the Weibo client the image object is removed from every message type, so an
        // IMAGE share is then sent with no content object.
        if (!weiboInstalled) {
            multiMessage.imageObject = null;
        }
        shareHandler.shareMessage(multiMessage, false);
        AppMethodBeat.o(12459);
    }

    private TextObject buildTextObject() {
        AppMethodBeat.i(12460);
        //创建文本消息对象。
        TextObject textObject = new TextObject();
        // Removes the share URL from the text when the text contains it; for example content "Song
        // ABC" with URL "ABC" becomes "Song ". Empty content, an empty URL or no match keeps the
        // content unchanged.
        if (TextUtils.isEmpty(shareModel.getContent()) || TextUtils.isEmpty(shareModel.getShareUrl())
                || !shareModel.getContent().contains(shareModel.getShareUrl())) {
            textObject.text = shareModel.getContent();
        } else {
            textObject.text = shareModel.getContent().replace(shareModel.getShareUrl(), "");
        }
        AppMethodBeat.o(12460);
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     * @param bitmap bitmap
     */
    private static ImageObject buildImageObject(byte[] bitmap) {
        AppMethodBeat.i(12461);
        ImageObject imageObject = new ImageObject();
        imageObject.imageData = bitmap;
        AppMethodBeat.o(12461);
        return imageObject;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppMethodBeat.i(12462);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first result reaches the handler; the flag is set even when shareHandler is
        // null.
        if (!resultHandled && null != shareHandler) {
            shareHandler.doResultIntent(data, this);
        }
        resultHandled = true;
        // Finishes here when the result has no extras; otherwise finishing is left to the
        // WbShareCallback methods.
        if (data == null || data.getExtras() == null ){
            finish();
        }
        AppMethodBeat.o(12462);
    }

    @Override
    public void onWbShareSuccess() {
        AppMethodBeat.i(12463);
        // Codes sent to the dispatcher: 0 for success, 2 for cancel, 1 for failure.
        WeiboShareDispatcher.getInstance().dispatchResult(0);
        finish();
        AppMethodBeat.o(12463);
    }

    @Override
    public void onWbShareCancel() {
        AppMethodBeat.i(12464);
        WeiboShareDispatcher.getInstance().dispatchResult(2);
        finish();
        AppMethodBeat.o(12464);
    }

    @Override
    public void onWbShareFail() {
        AppMethodBeat.i(12465);
        WeiboShareDispatcher.getInstance().dispatchResult(1);
        finish();
        AppMethodBeat.o(12465);
    }

    @Override
    public void finish() {
        AppMethodBeat.i(12466);
        super.finish();
        // Zero resources turn off the exit animation; this runs on every finish path, including
        // the early return in onCreate.
        overridePendingTransition(0, 0);
        AppMethodBeat.o(12466);
    }

    /**
     * Scans all installed packages for com.sina.weibo; a null list or any exception counts as not
     * installed.
     */
    private static boolean isWeiboInstalled(Context context) {
        AppMethodBeat.i(12467);
        boolean isWeiboInstall = false;
        try {
            List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
            if (packageInfos == null) {
                AppMethodBeat.o(12467);
                return false;
            }
            for (int i = 0; i < packageInfos.size(); i++) {
                String pName = packageInfos.get(i).packageName;
                if (pName.equals("com.sina.weibo")) {
                    isWeiboInstall = true;
                    break;
                }
            }
        } catch (Exception e) {
            // treat as not installed
            isWeiboInstall = false;
        }
        AppMethodBeat.o(12467);
        return isWeiboInstall;
    }
}
