/*
 * Forwards the string in the "data" field, or an empty string when it is absent, to the page
 * context's postMessage, then replies success when a callback exists and is enabled. A null or
 * invalid page context returns at once without posting or replying.
 */
package com.ximalaya.ting.android.hybridview.provider.page;

import com.hybrid.sdk.android.core.PageContext;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class PostMessageAction extends BaseAction {
    @Override
    public void doAction(PageContext pageContext, JSONObject data, BaseJsSdkAction.ResponseCallback callback, Component dispatcher, String origin) {
        if (pageContext == null || !pageContext.isValid()) {
            return;
        }

        pageContext.postMessage(data.optString("data", ""));
        if (callback != null) {
            NativeResponse nativeResponse = NativeResponse.success();
            if (callback.enabled) {
                callback.onResponse(nativeResponse);
            }
        }
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
