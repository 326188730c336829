/*
 * Routes a page's HTTP request by its "type" param, which defaults to "GET". POST and PUT go
 * through the inherited handleRequest. GET is built here: the header and data objects are copied
 * into maps and passed to buildCall with method "get". The result then goes to executeRequest,
 * which tracks the request and later answers the callback.
 */
package com.ximalaya.ting.android.openplatform.jssdk.request;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction.Callback;
import com.ximalaya.ting.android.openplatform.jssdk.request.http.AbstractHttpRequest;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

public class HttpRequestHandler extends AbstractHttpRequest{

    @Override
    public final void handlePage(HybridPage page, JSONObject params, Callback callback, Component component, String pageId) {
        AppMethodBeat.i(39742);
        super.handlePage(page, params, callback, component, pageId);
        // Matching is case sensitive, so a type outside the three cases, e.g. "get" or "DELETE",
        // reaches no branch: no request is made and the callback is not invoked.
        String type = params.optString("type", "GET");
        switch (type) {
            case "POST":
                super.handleRequest(page, params, callback, "post", component, pageId);
                break;
            case "GET":
                RequestConfig config = new RequestConfig(page, params, component,pageId);
                JSONObject headersObject = params.optJSONObject("header");
                Map<String, String> headers = new HashMap<>();
                if (headersObject != null) {
                    Iterator<String> iterator = headersObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Header values are turned into text with toString, so a number 5 becomes
                        // "5".
                        String value = headersObject.has(key) ? headersObject.opt(key).toString() : "";
                        headers.put(key, value);
                    }
                }
                Map<String, Object> data = new HashMap<>();
                JSONObject dataObject = params.optJSONObject("data");
                if (dataObject != null) {
                    Iterator<String> iterator = dataObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Data values go through optString, so a nested object becomes its JSON
                        // text. Unlike handleRequest, this path never looks at Content-Type.
                        data.put(key, dataObject.optString(key));
                    }
                }
                // buildCall returns null when BaseBuilder throws, after reporting the error to the
                // callback, and executeRequest then returns without sending anything.
                Request request = buildCall(config, data, "get", headers, callback);
                executeRequest(page, config, request, callback);
                break;
            case "PUT":
                super.handleRequest(page, params, callback, "put", component, pageId);
                break;
        }
        AppMethodBeat.o(39742);
    }
}
