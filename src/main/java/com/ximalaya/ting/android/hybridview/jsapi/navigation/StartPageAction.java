/*
 * Opens the request's url either inside the current page or as a new page. Web URLs and
 * component.xm hosts load in place unless target is _blank. Anything else is wrapped in an Intent
 * with display extras and passed to startActivityForResult, whose response goes straight back to
 * the caller.
 */
package com.ximalaya.ting.android.hybridview.jsapi.navigation;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

/**
 * 启动一个页面
 */
public class StartPageAction extends NavigationAction {
	@Override
	protected final void handleAction(HybridPage page, JSONObject obj, JsAction.Callback callback) {
        AppMethodBeat.i(32248);
        boolean hasTarget = "_blank".equals(obj.optString("target", ""));
        final String url = obj.optString("url", "");
		String overlay = obj.optString("overlay", "");
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (!hasTarget && ("http".equals(scheme) || "https".equals(scheme) || "component.xm".equals(host))) {
			page.loadUrl(url);
			callback.invoke(NativeResponse.success());
        } else {
			int showInFullScreen = obj.optInt("fullscreen", 0);
			String storageKey = obj.optString("key", "");
			
			Intent intent = new Intent();
			intent.setData(Uri.parse(url));
			// Only the value 1 turns fullscreen on; any other number, or a missing field, gives
			// false.
			intent.putExtra("fullscreen", showInFullScreen == 1);
			intent.putExtra("key", storageKey);
			intent.putExtra("overlay", overlay);
			String direction = obj.optString("direction");
			// direction is added only when present and non-empty, so the receiver finds it absent
			// rather than empty.
			if (!TextUtils.isEmpty(direction)) {
				intent.putExtra("direction", direction);
			}
			callback.invoke(page.startActivityForResult(intent));
		}
        AppMethodBeat.o(32248);
    }

}
