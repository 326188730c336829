/*
 * Opens the requested URL either inside the current web view or as a new page built from an
 * Intent; the base class calls it only after the context and non-empty url checks have passed.
 */
package com.ximalaya.ting.android.hybridview.provider.page;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.hybrid.sdk.android.core.PageContext;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class StartPageAction extends BaseStartPageAction {
    @Override
    public void toStartPage(PageContext pageContext, JSONObject data, BaseJsSdkAction.ResponseCallback callback, Component dispatcher, String origin) {
        String target = data.optString("target", "");
        boolean useExternalBrowser = TextUtils.equals("_blank", target);
        String url = data.optString("url", "");
        String overlay = data.optString("overlay", "");
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if(!useExternalBrowser && ("http".equals(scheme) || "https".equals(scheme) || "component.xm".equals(host))) {
            pageContext.loadUrl(url);

            NativeResponse nativeResponse = NativeResponse.success();
            if (callback.enabled) {
                callback.onResponse(nativeResponse);
            }
        } else {
            int fullscreen = data.optInt("fullscreen", 0);
            String key = data.optString("key", "");

            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            // Only a fullscreen value of 1 becomes true; 0, 2 or a missing field give false.
            intent.putExtra("fullscreen", fullscreen == 1);
            intent.putExtra("key", key);
            intent.putExtra("overlay", overlay);
            String direction = data.optString("direction");
            if(!TextUtils.isEmpty(direction)) {
                intent.putExtra("direction", direction);
            }
            // The reply comes from startPage and is passed on through deliver, not through the
            // enabled check used above.
            NativeResponse response = pageContext.startPage(intent);
            callback.deliver(response);
        }
    }
}
