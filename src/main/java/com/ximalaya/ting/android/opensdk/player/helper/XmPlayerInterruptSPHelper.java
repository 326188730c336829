/*
 * Hands out one shared MultiProcSharedPreferences, kept in a static field and built lazily under a
 * fixed store name, so every caller in the process reads and writes the same play-interrupt
 * preference store.
 */
package com.ximalaya.ting.android.opensdk.player.helper;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.util.MultiProcSharedPreferences;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class XmPlayerInterruptSPHelper {
    private static MultiProcSharedPreferences sMultiProcSharedPreferences;

    private XmPlayerInterruptSPHelper() {
        
    }

    public static MultiProcSharedPreferences getMultiProcessSP(Context context) {
        AppMethodBeat.i(41753);
        // Only the context from the first call is used to build the store; later calls return the
        // cached instance and ignore their context argument.
        if (sMultiProcSharedPreferences == null) {
            sMultiProcSharedPreferences = new MultiProcSharedPreferences(context, "KEY_PLAY_INTERRUPT_AUDIO_KEY");
        }

        AppMethodBeat.o(41753);
        return sMultiProcSharedPreferences;
    }
}
