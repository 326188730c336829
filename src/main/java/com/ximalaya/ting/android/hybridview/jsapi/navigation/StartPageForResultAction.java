/*
 * Starts a new page for the request's url and answers the JavaScript callback only when that page
 * produces a result. The callback is wrapped in a ResultInterceptor passed to page.startPage, so
 * nothing is sent back when the call is made.
 */
package com.ximalaya.ting.android.hybridview.jsapi.navigation;

import android.content.Intent;
import android.net.Uri;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

/**
 * 启动一个页面并希望有结果
 */
public class StartPageForResultAction extends NavigationAction {
    @Override
    protected final void handleAction(HybridPage page, JSONObject obj, final JsAction.Callback callback) {
        AppMethodBeat.i(32427);
        // The interceptor forwards whatever response it receives unchanged and returns 0.
        final HybridPage.ResultInterceptor interceptor = new HybridPage.ResultInterceptor() {
            @Override
            public final int handle(NativeResponse res) {
                AppMethodBeat.i(32370);
                callback.invoke(res);
                AppMethodBeat.o(32370);
                return 0;
            }
        };
        String overlay = obj.optString("overlay", "");
        int showInFullScreen = obj.optInt("fullscreen", 0);
        String storageKey = obj.optString("key", "");
        String url = obj.optString("url", "");
        Intent intent = new Intent();
        // These are the same extras as StartPageAction's new-page branch, with fullscreen true
        // only for the value 1, but there is no direction extra.
        intent.putExtra("fullscreen", showInFullScreen == 1);
        intent.putExtra("key", storageKey);
        intent.putExtra("overlay", overlay);
        intent.setData(Uri.parse(url));
        page.startPage(intent, interceptor);
        AppMethodBeat.o(32427);
    }

}
