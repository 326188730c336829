/*
 * Shows a toast requested by a page, either at once or after a delay, and picks the success,
 * failure or plain style from the icon parameter. handlePage checks the text first. It then either
 * calls showToast directly or posts it on a main-looper Handler. It also registers a listener that
 * clears pending toasts when the page is attached. Success is reported at once, before any delayed
 * toast appears.
 */
package com.ximalaya.ting.android.openplatform.jssdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridHost;
import com.ximalaya.ting.android.hybridview.HybridListener;
import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction.Callback;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.openplatform.util.LogUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

public class ToastAction extends PageJsAction {

    @Override
    public final void handlePage(HybridPage inHybridPage, JSONObject inParams, Callback inCallback,
                                    Component inComponent, String inPart) {
        AppMethodBeat.i(40156);
        super.handlePage(inHybridPage, inParams, inCallback, inComponent, inPart);

        final String icon = inParams.optString("icon");
        final String text = inParams.optString("text");
        // duration and delay both default to 0 when absent; delay is in milliseconds, as passed to
        // postDelayed.
        final int duration = inParams.optInt("duration", 0);
        final int delay = inParams.optInt("delay", 0);

        // Missing or empty text fails with code -1, and nothing is shown or scheduled.
        if (TextUtils.isEmpty(text)) {
            inCallback.invoke(NativeResponse.withCode(-1, "text must not null"));
            AppMethodBeat.o(40156);
            return;
        }

        // Each call gets its own Handler, so the attach listener below clears only this call's
        // pending toast.
        final Handler handler = new Handler(Looper.getMainLooper());

        // For example, a delay of 500 shows the toast on the main thread 500 ms later. A delay of
        // 0 or below shows it at once on the calling thread.
        if (delay > 0) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    AppMethodBeat.i(40976);
                    showToast(inHybridPage.getActivity(), icon, text, duration);
                    AppMethodBeat.o(40976);
                }
            }, delay);
        } else {

            showToast(inHybridPage.getActivity(), icon, text, duration);
        }

        // When the page is attached, every delayed toast still queued on this handler is dropped,
        // and LogUtil.cancelToast is called.
        inHybridPage.addListener(new HybridListener.NoOpListener()
        {

            @Override
            public void onAttach(HybridHost inHybridHost)
            {
                AppMethodBeat.i(40161);
                handler.removeCallbacksAndMessages(null);
                LogUtil.cancelToast();
                super.onAttach(inHybridHost);
                AppMethodBeat.o(40161);
            }
        });

        inCallback.invoke(NativeResponse.success());
        AppMethodBeat.o(40156);
    }

    /**
     * Icon "success" maps to the success toast and "error" to the failure toast. Any other icon,
     * including an empty one, gives the plain toast.
     */
    private static void showToast(Context context, String icon, String text, int duration) {
        AppMethodBeat.i(40157);
        if ("success".equals(icon)) {
            LogUtil.showSuccessToast(context, text, duration);
        } else if ("error".equals(icon)) {
            LogUtil.showFailToast(context, text, duration);
        } else {
            LogUtil.showToast(context, text, duration);
        }
        AppMethodBeat.o(40157);
    }
}
