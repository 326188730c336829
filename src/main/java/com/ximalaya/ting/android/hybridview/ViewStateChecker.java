/*
 * Tells whether a view may still be used by testing the view and then its activity in turn,
 * returning false at the first failed test. Also declares the BridgeHandler interface for
 * dispatching requests, evaluating scripts, going back, managing listeners and releasing.
 */
package com.ximalaya.ting.android.hybridview;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Set;

public final class ViewStateChecker {

	/**
	 * 检查View是否可以使用
	 */
	public static boolean isViewUsable(View view, Activity activity) {
		AppMethodBeat.i(32441);
		if (view == null) {
			AppMethodBeat.o(32441);
			return false;
		}
		if (activity == null) {
			AppMethodBeat.o(32441);
			return false;
		}
		if (activity.isFinishing()) {
			AppMethodBeat.o(32441);
			return false;
		}
		if (activity.isRestricted()) {
			AppMethodBeat.o(32441);
			return false;
		}
		// isDestroyed and isAttachedToWindow are checked only from API 17; any Throwable they
		// raise is printed, and the method then returns true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				if (activity.isDestroyed() || !view.isAttachedToWindow()) {
					AppMethodBeat.o(32441);
					return false;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		AppMethodBeat.o(32441);
		return true;
	}

	public interface BridgeHandler {
		void dispatchRequest(Intent intent, HybridPage.ResultInterceptor interceptor);

		NativeResponse createResponse(Intent req);

		void evaluateScript(String script);

		boolean back();

		void registerListener(HybridListener listener);

		void unregisterListener(HybridListener listener);

		Set<HybridListener> getListeners();

		void release();
	}
}
