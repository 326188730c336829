/*
 * Wraps another ActionProvider and forwards registration, lookup and execution to it, so actions
 * added through the proxy live in the target's maps.
 */
package com.ximalaya.ting.android.hybridview.provider;

import lib.hybrid.base.core.bridge.HybridContext;
import lib.hybrid.base.core.bridge.HybridObject;

import com.ximalaya.ting.android.hybridview.NativeResponse;

import org.json.JSONObject;

public class ActionProviderProxy extends ActionProvider implements HybridObject {
    public final ActionProvider target;

    /**
     * Name calls are not forwarded: getProviderName and setProviderName read and write the proxy's
     * own field, not the target's.
     */
    public ActionProviderProxy(ActionProvider target) {
        this.target = target;
    }

    @Override
    public void addAction(String name, BaseJsSdkAction action) {
        target.addAction(name, action);
    }

    @Override
    public void addAction(String name, BaseJsSdkAction action, String apiCode) {
        target.addAction(name, action, apiCode);
    }

    @Override
    public void addAction(String name, Class<? extends BaseJsSdkAction> actionClass) {
        target.addAction(name, actionClass);
    }

    @Override
    public void exec(HybridContext context, String actionName, JSONObject jsonObject, String version, BaseJsSdkAction.ResponseCallback callback) {
        target.exec(context, actionName, jsonObject, version, callback);
    }

    @Override
    public BaseJsSdkAction getAction(String name) {
        return target.getAction(name);
    }

    @Override
    public NativeResponse execSync(HybridContext context, String cmd, JSONObject args, String version) {
        return target.execSync(context, cmd, args, version);
    }

    @Override
    public void setAction(String actionName, BaseJsSdkAction action) {
        target.setAction(actionName, action);
    }
}
