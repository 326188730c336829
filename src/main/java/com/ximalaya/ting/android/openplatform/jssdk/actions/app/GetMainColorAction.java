/*
 * Answers a page's "getMainColor" request by loading the image at the request's "imageUrl",
 * sampling one colour from that bitmap through ImageManager, and returning the colour's alpha,
 * red, green and blue channels to the page. The work is asynchronous. handlePage returns as soon
 * as the load has started. The page's callback runs later, from the bitmap callback on failure or
 * from the colour callback nested inside it on success.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.app;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.openplatform.manager.image.ImageManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetMainColorAction extends PageJsAction {

    @Override
    public final void handlePage(final HybridPage page, JSONObject jsonObject, final JsAction.Callback callback, Component component, String behaviorName) {
        // Each AppMethodBeat.i call is matched by an o call with the same number on every exit
        // path, including the early return below.
        AppMethodBeat.i(40290);
        super.handlePage(page, jsonObject, callback, component, behaviorName);
        String url = jsonObject.optString("imageUrl");
        // optString gives an empty string when the key is absent, so a missing url and an empty
        // url are both rejected with code -1 before any load starts.
        if (TextUtils.isEmpty(url)) {
            callback.invoke(NativeResponse.withCode(-1L, "params error"));
            AppMethodBeat.o(40290);
            return;
        }
        ImageManager.getInstance(page.getActivity().getApplicationContext()).load(url, new ImageManager.BitmapCallback() {

            @Override
            public final void onBitmap(Bitmap bitmap) {
                AppMethodBeat.i(40291);
                // A null or recycled bitmap cannot be read, so the page gets a plain failure and
                // colour extraction is skipped.
                if (bitmap == null || bitmap.isRecycled()) {
                    callback.invoke(NativeResponse.fail());
                    AppMethodBeat.o(40291);
                    return;
                }

                ImageManager.extractBottomColor(bitmap, new ImageManager.ColorCallback() {
                    @Override
                    public final void onColor(int color) {
                        AppMethodBeat.i(40773);
                        Map<String, Object> data = new HashMap<>();
                        // Each channel is an int from 0 to 255; for example, an opaque pure red
                        // reports a=255, r=255, g=0, b=0.
                        data.put("a", Color.alpha(color));
                        data.put("r", Color.red(color));
                        data.put("g", Color.green(color));
                        data.put("b", Color.blue(color));
                        callback.invoke(NativeResponse.successWithData(data));
                        AppMethodBeat.o(40773);
                    }
                });
                AppMethodBeat.o(40291);
            }

        });
        AppMethodBeat.o(40290);
    }
}
