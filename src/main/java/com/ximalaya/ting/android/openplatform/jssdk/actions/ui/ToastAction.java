/*
 * Shows a toast for a "toast" call, reading icon, text, duration and delay from the JSON. An empty
 * text is refused with code -1. A positive delay posts a ToastDelayRunnable on the main looper;
 * otherwise showToast runs at once. Each call registers a lifecycle listener that, on page destroy
 * or reset, drops pending delayed toasts and cancels ToastUtil's current toast.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import core.lib.base.app.page.PageContext;
import core.lib.base.app.page.PageLifeCycle;
import core.lib.base.app.platform.jssdk.actions.ui.ToastDelayRunnable;
import core.lib.base.app.platform.toast.ToastUtil;

import com.ximalaya.ting.android.hybridview.IlifeCycleListener;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class ToastAction extends BaseAction {

    /**
     * Each icon value, whether success, error or anything else, passes the same text and duration
     * to ToastUtil.show.
     */
    public final void showToast(Context context, String icon, String text, int duration) {
        if ("success".equals(icon)) {
            ToastUtil.show(context, text, duration);
        } else if ("error".equals(icon)) {
            ToastUtil.show(context, text, duration);
        } else {
            ToastUtil.show(context, text, duration);
        }
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }

    @Override
    public void doAction(PageContext pageContext, JSONObject param, BaseJsSdkAction.ResponseCallback callback, Component component, String tag) {
        final String icon = param.optString("icon");
        String text = param.optString("text");
        // duration and delay both default to 0; a delay of 0 or less shows the toast immediately.
        int duration = param.optInt("duration", 0);
        int delay = param.optInt("delay", 0);
        if(TextUtils.isEmpty(text)){
            NativeResponse response = new NativeResponse(-1L,"text must not null");
            if(callback.enabled){
                callback.onResponse(response);
            }
            return;
        }
        // A new main-looper Handler is created for each call, so the listener below clears only
        // the callbacks this call posted.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (delay > 0) {
            handler.postDelayed(new ToastDelayRunnable(this,pageContext,icon,text,duration), delay);
        } else {
            showToast(pageContext.getActivityContext(), icon, text, duration);
        }
        // The success reply below is sent right after this registration, whether or not a delayed
        // toast has shown yet.
        pageContext.registerLifeCycleListener(new IlifeCycleListener.DefaultLifeCycleListener() {
            @Override
            public void onDestroy(PageLifeCycle lifeCycle) {
                handler.removeCallbacksAndMessages(null);
                Toast toast = ToastUtil.current;
                if (toast != null) {
                    toast.cancel();
                }
            }

            @Override
            public void reset(PageLifeCycle lifeCycle) {
                handler.removeCallbacksAndMessages(null);
                Toast toast = ToastUtil.current;
                if (toast != null) {
                    toast.cancel();
                }
            }

        });
        NativeResponse response = NativeResponse.success();
        if(callback.enabled){
            callback.onResponse(response);
        }
    }

}
