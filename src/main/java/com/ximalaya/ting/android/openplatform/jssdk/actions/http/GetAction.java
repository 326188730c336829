/*
 * Handles the JS SDK "get" action by passing every argument unchanged to the inherited httpGet,
 * which builds the request, sends it and later answers through the callback.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.http;

import app.platform.client.android.hybrid.PageContext;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.openplatform.jssdk.actions.http.old.OldBaseHttpAction;

import org.json.JSONObject;

public class GetAction extends OldBaseHttpAction {

    @Override
    public void doAction(PageContext pageContext, JSONObject jsParam, BaseJsSdkAction.ResponseCallback callback, Component component, String pageId) {
        httpGet(pageContext, jsParam, callback, component, pageId);
    }
}
