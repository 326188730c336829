/*
 * Handles a start-page call by choosing between opening a new page through an Intent and loading
 * the URL into the current page. On the Intent path, the result of context.startPage is handed to
 * the callback; on the in-place path, success is answered directly.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.page;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import core.lib.base.android.page.PageContext;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.hybridview.provider.page.BaseStartPageAction;

import org.json.JSONException;
import org.json.JSONObject;

public class JsSdkStartPageAction extends BaseStartPageAction {

    @Override
    public void toStartPage(PageContext context, JSONObject paramsObj, final BaseJsSdkAction.ResponseCallback callback, Component container, final String targetViewUri) {

        // Missing target, url or overlay values read as empty strings. An absent url therefore
        // parses to a Uri with no scheme and no host, which takes the Intent path.
        String target = paramsObj.optString("target", "");
        boolean isBlank = "_blank".equals(target);
        String url = paramsObj.optString("url", "");
        String overlay = paramsObj.optString("overlay", "");

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // A new page is opened when target is "_blank", or when the scheme is neither http nor
        // https and the host is not component.xm. For example, an https URL without "_blank" loads
        // in place, while a URL with any other scheme starts a page.
        if (isBlank || (!"http".equals(scheme) && !"https".equals(scheme) && !"component.xm".equals(host))) {
            boolean startFullscreen = false;
            if (paramsObj.has("fullscreen")) {
                try {
                    Object object = paramsObj.get("fullscreen");
                    // fullscreen accepts the integer 1 (any other integer means false) or a
                    // boolean. Any other type, such as the string "1", leaves it false.
                    if (object != null && object instanceof Integer) {
                        startFullscreen = (int) object == 1 ? true : false;
                    } else if (object != null && object instanceof Boolean) {
                        startFullscreen = (boolean) object;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String key = paramsObj.optString("key", "");

            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.putExtra("fullscreen", startFullscreen);
            intent.putExtra("key", key);
            intent.putExtra("overlay", overlay);

            // direction is put into the Intent only when it is non-empty, so the new page finds it
            // absent rather than empty.
            String direction = paramsObj.optString("direction");
            if (!TextUtils.isEmpty(direction)) {
                intent.putExtra("direction", direction);
            }

            callback.deliver(context.startPage(intent));
        } else {
            // In-place loading reports success as soon as loadUrl returns, with no result from the
            // page being loaded.
            context.loadUrl(url);
            NativeResponse nativeResponse = NativeResponse.success();
            if (callback.enabled) {
                callback.onResponse(nativeResponse);
            }
        }
    }
}
