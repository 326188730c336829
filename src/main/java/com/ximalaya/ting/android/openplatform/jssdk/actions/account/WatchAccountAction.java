/*
 * Lets a page subscribe to login-state changes. Each PageContext gets one WatchAccountListener,
 * which is kept in a weak map and registered with the login manager. onDestroy or reset
 * unregisters that listener and drops it from the map.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.account;

import app.platform.client.main.hybrid.PageContext;
import app.platform.client.main.open.jssdk.actions.account.WatchAccountListener;
import app.platform.client.main.open.host.login.LoginHelper;
import app.platform.client.main.open.host.login.LoginStateListener;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import java.util.WeakHashMap;

import org.json.JSONObject;

public class WatchAccountAction extends BaseAccountAction {
	/**
	 * Weak keys let an entry drop out once its PageContext is no longer referenced elsewhere.
	 */
	public WeakHashMap<PageContext, LoginStateListener> listeners = new WeakHashMap<>();

	@Override
    public void doAction(PageContext pageContext, JSONObject jsonData, BaseJsSdkAction.ResponseCallback responseCb, Component callerComp, String moduleName) {
        // A repeat call from the same page reuses its first listener, so the responseCb from that
        // first call is the one tied to updates. addListener is still called on every call.
        LoginStateListener loginInfoListener = listeners .get(pageContext);
		if (loginInfoListener == null) {
			loginInfoListener = new WatchAccountListener(this, responseCb);
            listeners.put(pageContext, loginInfoListener);
		}
		LoginHelper.manager.addListener(loginInfoListener);
    }


	@Override
	public void onDestroy(PageContext pageContext) {
		// Nothing happens for a page that never called doAction. Otherwise the listener is removed
		// from the map before it is unregistered.
		LoginStateListener listener = listeners.get(pageContext);
		if (listener != null) {
			listener = listeners.remove(pageContext);
			LoginHelper.manager.removeListener(listener);
		}
	}

	@Override
	public void reset(PageContext pageContext) {
		LoginStateListener listener = listeners.get(pageContext);
		if (listener != null) {
			listener = listeners.remove(pageContext);
			LoginHelper.manager.removeListener(listener);
		}
	}

	@Override
	public boolean needStatRunloop() {
		return false;
	}
}
