/*
 * Relays a page's sendBroadcast call as an in-process LocalBroadcastManager broadcast with action
 * hybrid_global_msg. The broadcast carries the page-supplied action name and the full argument
 * JSON as string extras. The JS callback gets success once the broadcast is sent, or code -1 when
 * no action is given.
 */
package com.ximalaya.ting.android.openplatform.jssdk.broadcast;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

public class SendBroadcastComponent extends PageJsAction {

    @Override
    public final void handlePage(HybridPage hybridPage, JSONObject args, JsAction.Callback callback, Component component, String action) {
        AppMethodBeat.i(40023);
        super.handlePage(hybridPage, args, callback, component, action);
        // optString returns an empty string when the key is absent, so a missing action and an
        // empty action are both rejected below.
        String broadcastAction = args.optString("action");
        if (TextUtils.isEmpty(broadcastAction)) {
            callback.invoke(NativeResponse.withCode(-1L, "action不能为空"));
            AppMethodBeat.o(40023);
            return;
        }

        Intent intent = new Intent("hybrid_global_msg");
        intent.putExtra("action", broadcastAction);
        // data is the whole args object serialised, so receivers also find the action name inside
        // it.
        intent.putExtra("data", args.toString());
        // Local broadcasts stay within this app's process, so receivers must register for
        // hybrid_global_msg on the same LocalBroadcastManager to get them.
        LocalBroadcastManager.getInstance(hybridPage.getActivity()).sendBroadcast(intent);
        callback.invoke(NativeResponse.success());
        AppMethodBeat.o(40023);
    }
}
