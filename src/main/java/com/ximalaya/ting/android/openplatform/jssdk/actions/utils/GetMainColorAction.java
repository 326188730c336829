/*
 * Extracts the main color of an image for a "getMainColor" call. An empty imageUrl is answered at
 * once with code -1. Otherwise ColorExtractor works on the URL, and MainColorCallback, which holds
 * this action and the callback, sends the reply.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.utils;

import android.text.TextUtils;

import core.lib.base.app.page.PageContext;
import core.lib.base.app.platform.jssdk.actions.utils.MainColorCallback;
import core.lib.base.app.platform.image.color.ColorExtractor;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

/**
 * 获取主颜色
 */
public class GetMainColorAction extends BaseAction {
    @Override
    public boolean needStatRunloop() {
        return false;
    }

    @Override
    public void doAction(PageContext pageContext, JSONObject param, BaseJsSdkAction.ResponseCallback callback, Component component, String tag) {
        String imageUrl = param.optString("imageUrl");
        if(TextUtils.isEmpty(imageUrl)){
            NativeResponse response = new NativeResponse(-1L,"params error");
            if(callback.enabled){
                callback.onResponse(response);
            }
            return;
        }
        // The extractor is obtained with the application context rather than the activity.
        ColorExtractor extractor = ColorExtractor.getInstance(pageContext.getActivityContext().getApplicationContext());
        // No reply is sent here; the answer comes later through MainColorCallback.
        extractor.extract(imageUrl,new MainColorCallback(this,callback));
    }
}
