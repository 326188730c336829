/*
 * Opens any URL the page supplies as a new page through an Intent, without the http, https or
 * component.xm check that JsSdkStartPageAction makes.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.page;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import core.lib.base.android.page.PageContext;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

/**
 * 打开通用链接
 */
public class OpenLinkAction extends BaseAction {

    @Override
    public void doAction(PageContext context, JSONObject paramsObj, final BaseJsSdkAction.ResponseCallback callback, Component container, final String targetViewUri) {
        String url = paramsObj.optString("url");

        // optString returns an empty string when url is absent, so both missing and empty values
        // answer with code -1 and "params error" and start no page.
        if (TextUtils.isEmpty(url)) {
            NativeResponse response = new NativeResponse(-1L, "params error");
            if (callback.enabled) {
                callback.onResponse(response);
            }
            return;
        }

        Intent intent = new Intent();
        Uri uri = Uri.parse(url);
        intent.setData(uri);

        // This action sends no response itself; the result of context.startPage goes straight to
        // callback.deliver.
        callback.deliver(context.startPage(intent));

    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
