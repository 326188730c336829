/*
 * Opens whatever the url parameter points to as an Android intent and hands the page's
 * NativeResponse from startActivityForResult back to the script caller; unlike StartPageAction it
 * never loads the URL in the current page and sets no extras.
 */
package com.ximalaya.ting.android.openplatform.jssdk.navigation;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

public class OpenSchemeAction extends PageJsAction {

    @Override
    public final void handlePage(HybridPage page, JSONObject params, JsAction.Callback callback, Component sender, String tag) {

        AppMethodBeat.i(40048);
        super.handlePage(page, params, callback, sender, tag);
        String url = params.optString("url");
        // A missing or empty url ends here with code -1, and the closing AppMethodBeat call is
        // repeated so every exit matches the opening one.
        if (TextUtils.isEmpty(url)) {
            callback.invoke(NativeResponse.withCode(-1L, "params error"));
            AppMethodBeat.o(40048);
            return;
        }

        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        NativeResponse nativeresponse = page.startActivityForResult(intent);
        callback.invoke(nativeresponse);

        AppMethodBeat.o(40048);

    }
}
