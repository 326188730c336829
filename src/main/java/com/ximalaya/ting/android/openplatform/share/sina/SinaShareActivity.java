/*
 * Pass-through screen that takes a WeiboShareParams from its launching intent, builds a
 * WeiboMultiMessage from it and hands that to the Weibo SDK share handler. The SDK result comes
 * back through onActivityResult, which passes the result intent to the handler once. The handler
 * then calls one of the three WbShareCallback methods. Each of those sends a code (0 success, 1
 * fail, 2 cancel) to SinaShareType.ShareCallbackHolder and closes the screen, so the holder's
 * listener must be in place before this activity starts.
 */
package com.ximalaya.ting.android.openplatform.share.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import com.ximalaya.ting.android.wxcallback.wxsharelogin.ShareLoginConfig;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;

/**
 * 微博分享透传activity
 */


public class SinaShareActivity extends Activity implements WbShareCallback {

    private WbShareHandler shareHandler;
    private WeiboShareParams shareModel;
    /**
     * Set by the first onActivityResult, so the result intent reaches shareHandler at most once
     * per activity instance.
     */
    private boolean resultHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppMethodBeat.i(40889);
        AppMethodBeat.create(this);
        super.onCreate(savedInstanceState);
        // Without a share model there is nothing to send, so the screen closes at once and
        // shareHandler stays null, which onActivityResult checks.
        shareModel = (WeiboShareParams) getIntent().getSerializableExtra(SinaShareType.KEY_WB_SHARE_MODEL);
        if (shareModel == null) {
            finish();
            AppMethodBeat.o(40889);
            return;
        }

        // The SDK is installed with the app-wide Weibo credentials, and the handler is created and
        // registered, all before shareMessage is called below.
        WbSdk.install(getApplicationContext(), new AuthInfo(getApplicationContext(), ShareLoginConfig.weiboAppId,
                ShareLoginConfig.weiboRedirectUrl, ShareLoginConfig.weiboScope));
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Content type 1 sends an image with optional text. Type 2 sends text only. Any other
        // value sends text, a web page card and an image.
        if (shareModel.getShareContentType() == 1) {
            weiboMessage.imageObject = buildImageObject();
            if (!TextUtils.isEmpty(shareModel.getContent())) {
                weiboMessage.textObject = buildTextObject();
            }
        } else if (shareModel.getShareContentType() == 2) {
            weiboMessage.textObject = buildTextObject();
        } else {
            weiboMessage.textObject = buildTextObject();
            WebpageObject webpageObject = new WebpageObject();
            webpageObject.identify = j.a();
            webpageObject.description = shareModel.getDescription();
            // The card thumbnail prefers the explicit thumb bytes and falls back to the share
            // bitmap.
            if (shareModel.getThumbData() == null) {
                webpageObject.thumbData = shareModel.getShareBitmap();
            } else {
                webpageObject.thumbData = shareModel.getThumbData();
            }
            webpageObject.actionUrl = shareModel.getShareUrl();
            webpageObject.defaultText = shareModel.getDefaultContent();
            weiboMessage.mediaObject = webpageObject;

            weiboMessage.imageObject = buildImageObject();
        }
        // When the Weibo client is not found, both image fields are cleared, so only the text and
        // any web page object are sent.
        if (!isWeiboInstalled(getApplicationContext())) {
            weiboMessage.imageObject = null;
            weiboMessage.multiImageObject = null;
        }
        shareHandler.shareMessage(weiboMessage, false);
        AppMethodBeat.o(40889);
    }

    private TextObject buildTextObject() {
        AppMethodBeat.i(40890);
        TextObject textObject = new TextObject();
        // The share URL is stripped from the text wherever it occurs. For example, content
        // "abcXYZ" with URL "XYZ" becomes "abc". If the content or the URL is empty, the content
        // is used unchanged.
        if (!TextUtils.isEmpty(shareModel.getContent()) && !TextUtils.isEmpty(shareModel.getShareUrl())
                && shareModel.getContent().contains(shareModel.getShareUrl())) {
            textObject.text = shareModel.getContent().replace(shareModel.getShareUrl(), "");
        } else {
            textObject.text = shareModel.getContent();
        }
        AppMethodBeat.o(40890);
        return textObject;
    }

    private ImageObject buildImageObject() {
        AppMethodBeat.i(40891);
        ImageObject imageObject = new ImageObject();
        // An image path wins over raw thumb bytes; if neither is set, the ImageObject is returned
        // with no image.
        if (!TextUtils.isEmpty(shareModel.getImageUrl())) {
            imageObject.imagePath = shareModel.getImageUrl();
        } else if (shareModel.getThumbData() != null) {
            imageObject.imageData = shareModel.getThumbData();
        }
        AppMethodBeat.o(40891);
        return imageObject;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppMethodBeat.i(40892);
        super.onActivityResult(requestCode, resultCode, data);
        // shareHandler is null when onCreate returned early for a missing model.
        if (!resultHandled && shareHandler != null) {
            shareHandler.doResultIntent(data, this);
        }
        resultHandled = true;
        // With no result data or extras the screen closes itself here; otherwise closing is left
        // to the share callbacks.
        if (data == null || data.getExtras() == null) {
            finish();
        }
        AppMethodBeat.o(40892);
    }


    @Override
    public void onWbShareSuccess() {
        AppMethodBeat.i(40893);
        // SinaShareType.doShare reads 0 as success; notifyResult also clears the holder singleton,
        // so later results go nowhere.
        SinaShareType.ShareCallbackHolder.getInstance().notifyResult(0);
        finish();
        AppMethodBeat.o(40893);
    }

    @Override
    public void onWbShareCancel() {
        AppMethodBeat.i(40894);
        SinaShareType.ShareCallbackHolder.getInstance().notifyResult(2);
        finish();
        AppMethodBeat.o(40894);
    }

    @Override
    public void onWbShareFail() {
        AppMethodBeat.i(40895);
        SinaShareType.ShareCallbackHolder.getInstance().notifyResult(1);
        finish();
        AppMethodBeat.o(40895);
    }

    @Override
    public void finish() {
        AppMethodBeat.i(40896);
        super.finish();
        // Zero resource ids disable the exit animation, so the pass-through screen disappears
        // without a visible transition.
        overridePendingTransition(0, 0);
        AppMethodBeat.o(40896);
    }

    /**
     * 判断微博客户端是否安装
     */
    private static boolean isWeiboInstalled(Context context) {
        AppMethodBeat.i(40897);
        try {
            PackageManager manager = context.getPackageManager();
            // Walks every installed package and compares each package name with the Weibo client's
            // name.
            List<PackageInfo> infoList = manager.getInstalledPackages(0);
            if (infoList != null) {
                for (int i = 0; i < infoList.size(); i++) {
                    String pn = infoList.get(i).packageName;
                    if (pn.equals("com.sina.weibo")) {
                        AppMethodBeat.o(40897);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // 查询失败按未安装处理
        }
        AppMethodBeat.o(40897);
        return false;
    }

}
