/*
 * Lazily creates one shared SdkHolder through double-checked locking, and exposes a static enabled
 * flag that does not depend on the instance.
 */
package com.chuanglan.shanyan_sdk.layout;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class SdkHolder {

    public static boolean enabled;

    private static volatile SdkHolder instance = null;

    public static SdkHolder getInstance() {
        AppMethodBeat.i(38151);
        if (instance == null) {
            try {
                synchronized (SdkHolder.class) {
                    if (instance == null) {
                        instance = new SdkHolder();
                    }
                }
            } catch (Throwable e) {
                // Calls AppMethodBeat.o with the same id as the entry call before rethrowing, so
                // the pair stays matched on the error path.
                AppMethodBeat.o(38151);
                throw e;
            }
        }
        SdkHolder sdkHolder = instance;
        AppMethodBeat.o(38151);
        return sdkHolder;
    }
}
