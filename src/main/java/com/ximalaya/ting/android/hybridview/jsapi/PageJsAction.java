/*
 * Base for actions that work on a HybridPage. handle still records the callback through JsAction,
 * then passes the page, its component and its current URL to handlePage. onAttach calls attachPage
 * before the earlier callbacks are disabled.
 */
package com.ximalaya.ting.android.hybridview.jsapi;

import com.ximalaya.ting.android.hybridview.HybridHost;
import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.component.Component;

import org.json.JSONObject;

/**
 * 현재 페이지에서만 실행되야 하는 native 코드호출을 구현할 때 상속합니다.
 */
public abstract class PageJsAction extends JsAction {


    @Override
    public void handle(HybridHost activity, JSONObject data, final Callback resultListener, String callbackId) {
        super.handle(activity, data, resultListener, callbackId);
        // A host that is not a page gets its callback registered but no handlePage call.
        if (activity instanceof HybridPage) {
            HybridPage page = (HybridPage) activity;
            handlePage(page, data, resultListener, page.getComponent(), page.getCurrentUrl());
        }
    }

    @Override
    public final void onAttach(final HybridHost host) {
        attachPage((HybridPage) host);
        super.onAttach(host);
    }

    public void handlePage(HybridPage page, JSONObject data, Callback resultListener, Component component, String currentUrl) {}

    public void attachPage(HybridPage page) {}
}
