/*
 * Decides how a script request to open a URL is carried out: http and https URLs and the
 * component.xm host load in the current hybrid page, while a _blank target or any other scheme
 * starts a new activity through an intent carrying display options as extras. Either way the
 * script callback receives one response.
 */
package com.ximalaya.ting.android.openplatform.jssdk.navigation;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.navigation.NavigationAction;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONException;
import org.json.JSONObject;

public class StartPageAction extends NavigationAction {

    @Override
    public final void handleAction(HybridPage page, JSONObject params, JsAction.Callback callback) {

        AppMethodBeat.i(39644);
        boolean blank = "_blank".equals(params.optString("target", ""));
        //_blank 外部打开
        String url = params.optString("url", "");
        String overlay = params.optString("overlay", "");
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Example: an https URL with no target loads in place; the same URL with target _blank, or
        // a URL with a custom scheme, takes the intent path. An empty url parses with no scheme
        // and so also takes the intent path.
        if (blank || !"http".equals(scheme) && !"https".equals(scheme) && !"component.xm".equals(host)) {
            Intent intent = new Intent();
            boolean fullscreen = false;
            // fullscreen accepts the integer 1 or a boolean true; any other integer, a string or
            // another type leaves it false.
            if (params.has("fullscreen")) {
                try {
                    Object fullscreenObj = params.get("fullscreen");
                    if (fullscreenObj != null && fullscreenObj instanceof Integer) {
                        int fullscreenInt = ((Integer) fullscreenObj).intValue();
                        if (fullscreenInt == 1) {
                            fullscreen = true;
                        }
                    } else if (fullscreenObj != null && fullscreenObj instanceof Boolean) {
                        fullscreen = ((Boolean) fullscreenObj).booleanValue();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String key = params.optString("key", "");
            intent.setData(Uri.parse(url));
            intent.putExtra("fullscreen", fullscreen);
            intent.putExtra("key", key);
            intent.putExtra("overlay", overlay);
            String direction = params.optString("direction");
            // direction is only added when non-empty, so the started page sees no extra rather
            // than an empty one, while key and overlay are always sent, defaulting to empty
            // strings.
            if(!TextUtils.isEmpty(direction)){
                intent.putExtra("direction", direction);
            }
            NativeResponse response = page.startActivityForResult(intent);
            callback.invoke(response);
        } else {
            page.loadUrl(url);
            callback.invoke(NativeResponse.success());
        }

        AppMethodBeat.o(39644);

    }
}
