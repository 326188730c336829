/*
 * Handles the result of a request whose parsed body is a JSONObject. On success it copies the
 * "record" flag into the "sleep_audio_switch" preference and stamps SleepRecordApi.lastRecordTime,
 * and on error it does nothing. The stored preference and timestamp are state that it shares with
 * the rest of the app.
 */
package com.ximalaya.android.sleeping.sleepreport;

import com.ximalaya.android.sleeping.MainApplication;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

/**
 * Callback that expects a parsed JSONObject and stores the server's "record" flag.
 */
public final class AudioSwitchCallback implements IDataCallBack {

    @Override // com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
    public final void onSuccess(Object obj) {
        AppMethodBeat.i(1399);
        // The cast assumes the request's parser produced a JSONObject, as JsonObjectParser does.
        // Any other object type throws ClassCastException here.
        JSONObject jSONObject = (JSONObject) obj;
        if (jSONObject != null) {
            // A missing or non-boolean "record" field counts as true, so the switch stays on by
            // default.
            boolean optBoolean = jSONObject.optBoolean("record", true);
            // The preference is written before the timestamp, so the timestamp only moves once the
            // flag has been saved.
            SharedPreferencesUtil.getInstance(MainApplication.getInstance()).saveBoolean("sleep_audio_switch", optBoolean);
            // Set only after a non-null response. An error or a null body leaves both the
            // preference and this time unchanged.
            SleepRecordApi.lastRecordTime = System.currentTimeMillis();
        }
        AppMethodBeat.o(1399);
    }

    /**
     * Left empty on purpose: the error code and message are ignored, and the stored switch keeps
     * its last value.
     */
    @Override // com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
    public final void onError(int i, String str) {
    }
}
