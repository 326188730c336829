/*
 * Registers an encrypt action whose handler does nothing with its arguments and sends no response,
 * and which stays out of the stat runloop.
 */
package com.ximalaya.ting.android.hybridview.provider.impl.crypto;

import lib.hybrid.bridge.core.web.PageContext;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class EncryptAction extends BaseAction {

    @Override
    public void doAction(PageContext pageContext, JSONObject params, final BaseJsSdkAction.ResponseCallback cb, Component component, String host) {
        // No-op: nothing is encrypted and no response is sent.
    }

    @Override
    public boolean needStatRunloop() {
        // Returning false keeps this call out of the stat runloop.
        return false;
    }

}
