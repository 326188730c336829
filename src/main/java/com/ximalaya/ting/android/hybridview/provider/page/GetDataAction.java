/*
 * Returns the query parameters of the URL currently loaded in the web view to the caller as a JSON
 * string. A null or invalid page context ends the call with no reply, and an exception while
 * parsing is only logged, also with no reply.
 */
package com.ximalaya.ting.android.hybridview.provider.page;

import android.net.Uri;
import android.util.Log;

import com.hybrid.sdk.android.core.PageContext;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import java.net.URLDecoder;

import org.json.JSONObject;

public class GetDataAction extends BaseAction {

    @Override
    public void doAction(PageContext pageContext, JSONObject data, BaseJsSdkAction.ResponseCallback callback, Component dispatcher, String origin) {
        if (pageContext == null || !pageContext.isValid()) {
            return;
        }
        String url = pageContext.getWebViewLoadedUrl();
        String ret = null;

        try {
            Uri paramUri = Uri.parse(url);
            if (paramUri != null) {
                String query = paramUri.getEncodedQuery();
                // With no query the reply is a success carrying a null payload.
                if (query != null) {
                    String[] queryArrays = query.split("&");
                    if (queryArrays.length > 0) {

                        JSONObject jsonObject = new JSONObject();
                        for (String queryKV : queryArrays) {
                            // The limit of 2 keeps any later '=' in the value; e.g.
                            // "a=1&b=x%3Dy&c" yields {"a":"1","b":"x=y"}, the bare "c" is dropped,
                            // keys stay encoded and a repeated key keeps its last value.
                            String[] result = queryKV.split("=", 2);
                            if (result.length == 2) {
                                jsonObject.put(result[0], URLDecoder.decode(result[1], "UTF-8"));
                            }
                        }
                        ret = jsonObject.toString();
                    }
                }
            }

            NativeResponse response = NativeResponse.success(ret);
            if (callback.enabled) {
                callback.onResponse(response);
            }

        } catch (Exception ex) {
            Log.e("GetDataAction", ex.getMessage());
        }
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
