/*
 * Turns a page's share request into a ShareContent, hands it to a ShareManager bound to the page's
 * activity, and reports the outcome back to the page. handlePage reads the JSON fields and fills
 * in defaults for link and type. It then splits the "channel" array into either a single channel
 * or an array of channels, and starts sharing. The result arrives later through
 * IShareResultCallBack, where success maps to code 0 and failure to code -1 via buildResponse.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.app;

import android.content.BroadcastReceiver;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.openplatform.share.ShareContent;
import com.ximalaya.ting.android.openplatform.share.ShareManager;
import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareAction extends PageJsAction {
    /**
     * When set, it is unregistered from the activity's LocalBroadcastManager in attachPage.
     */
    BroadcastReceiver receiver;

    @Override
    public final void handlePage(final HybridPage page, JSONObject jsonObject, final JsAction.Callback callback, Component component, String behaviorName) {
        AppMethodBeat.i(39738);
        super.handlePage(page, jsonObject, callback, component, behaviorName);
        String title = jsonObject.optString("title");
        String desc = jsonObject.optString("desc");
        String link = jsonObject.optString("link");
        String imgUrl = jsonObject.optString("imgUrl");
        String type = jsonObject.optString("type");
        String dataUrl = jsonObject.optString("dataUrl");
        // "params" is optional; optJSONObject returns null when it is missing or is not an object.
        JSONObject extra = jsonObject.optJSONObject("params");
        String content = null;
        if (extra != null) {
            content = extra.optString("content");
        }
        JSONArray channel = jsonObject.optJSONArray("channel");
        ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        shareContent.content = desc;
        shareContent.imageUrl = imgUrl;
        // An empty or missing link falls back to a fixed default link, so linkUrl is never empty.
        shareContent.linkUrl = TextUtils.isEmpty(link) ? "http://www.audio-share.example" : link;
        // Type mapping, worked through: a missing or empty type becomes "link", "picture" becomes
        // "image", and any other value such as "audio" passes through unchanged.
        shareContent.type = !TextUtils.isEmpty(type) ? ("picture".equals(type) ? "image" : type) : "link";

        String platform = null;
        String[] platforms = null;

        // A single entry such as ["a"] sets channel, while two or more such as ["a","b"] fill
        // channels in order; a missing or empty array leaves both null. If an entry cannot be
        // read, the exception is printed and whatever was set so far is kept.
        if (channel != null && channel.length() > 0) {
            try {
                if (channel.length() == 1) {
                    platform = channel.getString(0);
                } else {
                    platforms = new String[channel.length()];
                    for (int i = 0; i < channel.length(); i++) {
                        platforms[i] = channel.getString(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        shareContent.channels = platforms;
        shareContent.channel = platform;


        // The result callback captures page and callback, so the page is answered only when the
        // share manager reports success or failure.
        ShareManager shareManager = new ShareManager(page.getActivity(), shareContent, new IShareResultCallBack() {

            @Override
            public final void onShareSuccess() {
                AppMethodBeat.i(40219);
                page.getActivity().getApplicationContext();
                NativeResponse nativeResponse = buildResponse(0);
                callback.invoke(nativeResponse);
                AppMethodBeat.o(40219);
            }

            @Override
            public final void onShareFail(ShareFailMsg sharefailmsg) {
                AppMethodBeat.i(40220);
                page.getActivity().getApplicationContext();
                NativeResponse nativeResponse = buildResponse(-1);
                callback.invoke(nativeResponse);
                AppMethodBeat.o(40220);
            }

        });
        // share() starts the flow, and handlePage returns without waiting for the result.
        shareManager.share();
        AppMethodBeat.o(39738);
    }

    @Override
    public final void attachPage(HybridPage hybridPage) {
        AppMethodBeat.i(39739);
        super.attachPage(hybridPage);
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(hybridPage.getActivity()).unregisterReceiver(this.receiver);
        }
        AppMethodBeat.o(39739);
    }

    /**
     * Code 0 pairs with the success message and any other code with the failure message, and both
     * are wrapped with an extra JSON object. If building that object throws, the trace is printed
     * and null is returned.
     */
    private static NativeResponse buildResponse(int errorCode) {
        AppMethodBeat.i(39740);
        String errorMsg = "分享成功";
        if (errorCode != 0)
            errorMsg = "分享失败";
        try {
            JSONObject extra = new JSONObject();
            if (TextUtils.isEmpty(null)) {
                extra.put("channel", null);
            } else {
                extra.put("channel", null);
            }
            NativeResponse nativeresponse = new NativeResponse(errorCode, errorMsg, extra);
            AppMethodBeat.o(39740);
            return nativeresponse;

        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(39740);
            return null;
        }
    }
}
