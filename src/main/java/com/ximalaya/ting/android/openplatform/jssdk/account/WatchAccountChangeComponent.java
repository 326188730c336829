/*
 * Lets a hybrid page subscribe to account changes. The first watchAccountChange call on a page
 * creates one LoginStateListener, which forwards logout, login and user-info updates to that
 * call's JS callback as login JSON. The listener is stored per page and registered with
 * AccountManager. attachPage later unregisters the page's listener and removes its entry, so
 * events stop reaching that page.
 */
package com.ximalaya.ting.android.openplatform.jssdk.account;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.manager.account.LoginStateListener;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.WeakHashMap;

import org.json.JSONObject;

public class WatchAccountChangeComponent extends LoginInfoComponentBase {

    /**
     * Holds one listener per page. Because the page is a weak key, an entry can drop out without
     * being removed explicitly.
     */
    private WeakHashMap<HybridPage, LoginStateListener> callbacks;

    public WatchAccountChangeComponent() {
        AppMethodBeat.i(40577);
        callbacks = new WeakHashMap<>();
        AppMethodBeat.o(40577);
    }

    @Override
    public final void handlePage(final HybridPage page, JSONObject args,
                                 final JsAction.Callback callback, Component component,
                                 String action) {
        AppMethodBeat.i(40578);
        super.handlePage(page, args, callback, component, action);
        // A repeat call on the same page reuses the stored listener, so events keep going to the
        // callback captured by the first call.
        LoginStateListener stateListener = callbacks.get(page);
        if (stateListener == null) {
            stateListener = new LoginStateListener() {
                @Override
                public void onLogout() {
                    AppMethodBeat.i(40984);
                    // Logout always reports {"isLogin":false}, because toLoginJson receives null.
                    callback.invoke(NativeResponse.successWithData(toLoginJson(null)));
                    AppMethodBeat.o(40984);
                }

                @Override
                public void onLogin(LoginInfoModelNew loginInfo) {
                    AppMethodBeat.i(40985);
                    callback.invoke(NativeResponse.successWithData(toLoginJson(loginInfo)));
                    AppMethodBeat.o(40985);
                }

                @Override
                public void onUserInfoUpdated(LoginInfoModelNew loginInfo) {
                    AppMethodBeat.i(40986);
                    // Both branches end in toLoginJson. A null loginInfo yields the logged-out
                    // shape, and a non-null one still depends on AccountManager.isLogin().
                    if(loginInfo != null){
                        callback.invoke(NativeResponse.successWithData(toLoginJson(loginInfo)));
                    }else{
                        callback.invoke(NativeResponse.successWithData(toLoginJson(null)));
                    }
                    AppMethodBeat.o(40986);
                }
            };
            callbacks.put(page, stateListener);
        }
        // Registration runs on every call, including repeat calls that reuse the stored listener.
        AccountManager.getInstance().addLoginStateListener(stateListener);
        AppMethodBeat.o(40578);
    }

    @Override
    public final void attachPage(HybridPage hybridPage) {
        AppMethodBeat.i(40579);
        super.attachPage(hybridPage);
        // Only a page with a stored listener is unregistered, and its map entry is removed in the
        // same step.
        LoginStateListener listener = callbacks.get(hybridPage);
        if (listener != null) {
            AccountManager.getInstance().removeLoginStateListener(callbacks.remove(hybridPage));
        }
        AppMethodBeat.o(40579);
    }
}
