/*
 * Base for UI bridge actions that adds a callNative hook taking module and api names; its default
 * body does nothing, so a subclass must override it for the call to have any effect.
 */
package com.ximalaya.ting.android.hybridview.provider.ui;

import com.hybrid.sdk.android.core.PageContext;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public abstract class HybridBaseUIAction extends BaseAction {
    public void callNative(PageContext pageContext, String module, String api, JSONObject data, Component dispatcher, String origin, BaseJsSdkAction.ResponseCallback callback) {

    }
}
