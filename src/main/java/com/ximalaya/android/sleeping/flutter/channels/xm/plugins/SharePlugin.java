/*
 * Opens the native share flow for the Flutter method openShare. handle copies the call's string
 * arguments into a ShareContent and fills defaults for an empty linkUrl or type. It then passes
 * the content, with the registrar's activity, to ShareManager. The channel result is answered only
 * later, from the share callback: success(null) when sharing succeeds, or an error built from the
 * ShareFailMsg.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins;

import android.text.TextUtils;

import com.ximalaya.android.sleeping.flutter.channels.AbstractChannelHandler;
import com.ximalaya.ting.android.openplatform.share.ShareContent;
import com.ximalaya.ting.android.openplatform.share.ShareManager;
import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Collections;
import java.util.List;

public final class SharePlugin extends AbstractChannelHandler {
    @Override
    public List<String> methodNames() {
        AppMethodBeat.i(1731);
        List<String> names = Collections.singletonList("openShare");
        AppMethodBeat.o(1731);
        return names;
    }

    @Override
    public void handle(PluginRegistry.Registrar registrar, MethodCall methodCall, final MethodChannel.Result result) {
        AppMethodBeat.i(1732);
        String title = (String) methodCall.argument("title");
        String content = (String) methodCall.argument("content");
        String imageUrl = (String) methodCall.argument("imageUrl");
        String linkUrl = (String) methodCall.argument("linkUrl");
        String musicUrl = (String) methodCall.argument("musicUrl");
        String type = (String) methodCall.argument("type");
        String mediaType = (String) methodCall.argument("mediaType");
        // The panel names arrive under the key "pannel". When that key is absent, panels stays
        // null and shareContent.channels is set to null.
        List panelList = (List) methodCall.argument("pannel");
        String[] panels = null;
        if (panelList != null) {
            // toArray with a zero-length String array returns a String[] sized to the list, so two
            // names give a two-element array.
            panels = (String[]) panelList.toArray(new String[0]);
        }
        ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        shareContent.content = content;
        shareContent.imageUrl = imageUrl;
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the fixed
        // default link.
        if (TextUtils.isEmpty(linkUrl)) {
            linkUrl = "http://www.site.example";
        }
        shareContent.linkUrl = linkUrl;
        shareContent.mediaType = mediaType;
        // A missing or empty type becomes "link"; mediaType and musicUrl get no default.
        if (TextUtils.isEmpty(type)) {
            type = "link";
        }
        shareContent.type = type;
        shareContent.channels = panels;
        shareContent.musicUrl = musicUrl;
        // handle returns right after share() starts the flow and does not touch result itself;
        // only the callback below answers it.
        new ShareManager(registrar.activity(), shareContent, new IShareResultCallBack() {
            @Override
            public void onShareSuccess() {
                AppMethodBeat.i(1549);
                result.success((Object) null);
                AppMethodBeat.o(1549);
            }

            @Override
            public void onShareFail(ShareFailMsg shareFailMsg) {
                AppMethodBeat.i(1550);
                // The numeric error code is turned into a string for the Flutter error code, with
                // the fail message as the error message.
                result.error(String.valueOf(shareFailMsg.getErrorCode()), shareFailMsg.getErrorMsg(), (Object) null);
                AppMethodBeat.o(1550);
            }
        }).share();
        AppMethodBeat.o(1732);
    }
}
