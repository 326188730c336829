/*
 * Holds the shared, package-visible list of ClickInterceptor objects that ViewClickAspect asks
 * before letting a click go through.
 */
package com.ximalaya.commonaspectj;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

public final class ClickInterceptors {
    static final List<ClickInterceptor> interceptors;

    static {
        AppMethodBeat.i(15594);
        interceptors = new ArrayList<>(1);
        AppMethodBeat.o(15594);
    }
}
