/*
 * Handles the generic JS SDK "request" action by choosing GET, POST or PUT from the "type"
 * parameter and delegating to the matching inherited helper.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.http;

import app.platform.client.android.hybrid.PageContext;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.openplatform.jssdk.actions.http.old.OldBaseHttpAction;

import org.json.JSONObject;

public class RequestAction extends OldBaseHttpAction {

    @Override
    public void doAction(PageContext pageContext, JSONObject jsParam, BaseJsSdkAction.ResponseCallback callback, Component component, String pageId) {
        // A missing "type" defaults to "GET". Matching is case-sensitive, so values such as "get"
        // or "DELETE" match no case, and no request is sent and the callback is not called.
        String httpmethod = jsParam.optString("type", "GET");
        switch (httpmethod) {
            case "GET":
                httpGet(pageContext, jsParam, callback, component, pageId);
                break;
            case "POST":
                httpPost(pageContext, jsParam, callback, component, pageId);
                break;
            case "PUT":
                httpPut(pageContext, jsParam, callback, component, pageId);
                break;
        }
    }
}
