/*
 * Returns the query parameters of the page's original URL to the JavaScript caller as a JSON
 * string. Each name=value pair becomes a key with its URL-decoded value. The callback gets success
 * with that string, or with null data when the URL has no query.
 */
package com.ximalaya.ting.android.hybridview.jsapi.navigation;

import android.net.Uri;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 获取页面数据
 */
public class GetPageDataAction extends PageJsAction {
	@Override
	public final void handlePage(HybridPage page, JSONObject obj, JsAction.Callback callback, Component comp, String scene) {
        AppMethodBeat.i(32334);
        // A missing or detached page ends the call without invoking the callback.
        if (page == null || !page.isAttached()) {
            AppMethodBeat.o(32334);
            return;
		}
		String url = page.getOriginUrl();
		try {
			Uri u = Uri.parse(url);
			String data = null;
			if (u != null) {
				String query = u.getEncodedQuery();
				if (query != null) {
					String[] pairs = query.split("&");
					if (pairs.length > 0) {
						JSONObject ret = new JSONObject();
						for (String pair : pairs) {
							// The limit of 2 splits only at the first '=', so a=b=c yields key a
							// with value b=c. A pair with no '=' is skipped, keys stay encoded,
							// and a repeated key overwrites the earlier value.
							String[] parts = pair.split("=", 2);
							if (parts.length == 2) {
								ret.put(parts[0], URLDecoder.decode(parts[1], "UTF-8"));
							}
						}
						data = ret.toString();
					}
				}
			}
			callback.invoke(NativeResponse.successWithData(data));
		} catch (Exception e) {
			Log.e("GetDataAction", e.getMessage());
		}
		// Base page handling runs last, after the callback has already been invoked or skipped.
		super.handlePage(page, obj, callback, comp, scene);
        AppMethodBeat.o(32334);
    }

}
