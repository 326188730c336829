/*
 * Forwards the string in the request's data field to the page through postMessage, then reports
 * success.
 */
package com.ximalaya.ting.android.hybridview.jsapi.navigation;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

/**
 * 给别的 window 发消息
 */
public class PostMessageAction extends PageJsAction {
	@Override
	public final void handlePage(HybridPage page, JSONObject obj, JsAction.Callback callback, Component comp, String scene) {
        AppMethodBeat.i(32229);
        // A null or detached page returns without answering the callback.
        if (page == null || !page.isAttached()) {
            AppMethodBeat.o(32229);
            return;
        }
        super.handlePage(page, obj, callback, comp, scene);

		// A missing data field is sent as an empty string.
		String data = obj.optString("data", "");
		page.postMessage(data);
		// The callback may be null, and the message is still posted in that case.
		if (callback != null) {
            callback.invoke(NativeResponse.success());
		}
        AppMethodBeat.o(32229);
    }

}
