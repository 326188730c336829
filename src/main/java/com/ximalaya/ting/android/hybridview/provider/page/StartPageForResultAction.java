/*
 * Opens the url in a new page through startPageForResult, carrying the same fullscreen, key and
 * overlay extras as StartPageAction but not direction.
 */
package com.ximalaya.ting.android.hybridview.provider.page;

import android.content.Intent;
import android.net.Uri;

import com.hybrid.sdk.android.core.PageContext;
import com.hybrid.sdk.android.core.page.callback.ResultCallback;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class StartPageForResultAction extends BaseStartPageAction {

	@Override
	public void toStartPage(PageContext pageContext, JSONObject data, BaseJsSdkAction.ResponseCallback callback, Component dispatcher, String origin) {
		// No reply is sent in this method; the ResultCallback built from this action and the
		// caller's callback is handed to the page context together with the Intent.
		ResultCallback resultCallback = new ResultCallback(this, callback);
        String overlay = data.optString("overlay", "");
        int fullscreen = data.optInt("fullscreen", 0);
		String key = data.optString("key", "");
		String url = data.optString("url", "");
		Intent intent = new Intent();
		intent.putExtra("fullscreen", fullscreen == 1);
        intent.putExtra("key", key);
        intent.putExtra("overlay", overlay);
        intent.setData(Uri.parse(url));
		pageContext.startPageForResult(intent, resultCallback);
	}
}
