/*
 * Forwards app-wide broadcasts with the action "hybrid_global_msg" to a Flutter event channel. The
 * broadcast's "action" extra and optional "data" extra, parsed as a JSON object, are packed into
 * one JSON object. That object is converted through GsonUtils and sent to the sink given at
 * construction; other intents are ignored.
 */
package com.ximalaya.android.sleeping.flutter.channels.webviewflutter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ximalaya.android.sleeping.flutter.channels.XMEventChannel;
import com.ximalaya.ting.android.openplatform.util.GsonUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

public class HybridBroadcastReceiver extends BroadcastReceiver {
    private XMEventChannel eventSink;

    public HybridBroadcastReceiver(XMEventChannel eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppMethodBeat.i(1158);
        if (intent != null && TextUtils.equals(intent.getAction(), "hybrid_global_msg")) {
            String bridgeAction = intent.getStringExtra("action");
            String dataStr = intent.getStringExtra("data");
            try {
                JSONObject response = new JSONObject();
                response.put("action", bridgeAction);
                // If data is not a valid JSON object, the constructor throws, the whole event is
                // dropped, and only a stack trace is printed.
                if (dataStr != null) {
                    response.put("data", new JSONObject(dataStr));
                }
                eventSink.success(GsonUtils.fromJson(response.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppMethodBeat.o(1158);
    }
}
