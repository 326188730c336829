/*
 * Wraps one named MMKV store. The constructor rejects a null context, falls back to
 * "ting_data_mmkv" when the name is null or empty, initializes MmkvUtil with the application
 * context and opens the store. After that, putString writes straight through to the store.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.content.Context;

import com.ximalaya.ting.android.xmlymmkv.util.MmkvUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class MmkvHelper {

    MmkvUtil mmkvStore;
    protected Context appContext;

    public MmkvHelper(Context context, String s) {
        AppMethodBeat.i(40097);
        if (context == null) {
            IllegalArgumentException illegalargumentexception = new IllegalArgumentException("context can not be null!!");
            AppMethodBeat.o(40097);
            throw illegalargumentexception;
        }
        if (s == null || s.length() == 0) {
            s = "ting_data_mmkv";
        }
        // Prefers the application context, which outlives any Activity, and falls back to the
        // given context when it is null.
        appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        MmkvUtil.initialize(appContext);
        mmkvStore = MmkvUtil.getInstance(s);
        AppMethodBeat.o(40097);
    }

    public final void putString(String s, String s1) {
        AppMethodBeat.i(40098);
        mmkvStore.putString(s, s1);
        AppMethodBeat.o(40098);
    }
}
