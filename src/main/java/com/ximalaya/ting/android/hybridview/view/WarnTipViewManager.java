/*
 * Keeps a warn tip's state in public fields that other code reads and writes directly: shown and
 * animating flags, a Handler, a View and a ViewStub. The class has no methods of its own.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.os.Handler;
import android.view.View;
import android.view.ViewStub;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class WarnTipViewManager {
    private static final JoinPoint.StaticPart inflateCall;

    public boolean shown;
    public boolean animating;
    public Handler handler;
    public View warnView;
    public ViewStub warnStub;

    static {
        AppMethodBeat.i(32469);
        Factory factory = new Factory("WarnTipViewManager.java", WarnTipViewManager.class);
        // Builds the class's one static join point descriptor, for a call to
        // LayoutInflater.inflate(int, ViewGroup).
        inflateCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "", "android.view.View"), 103);
        AppMethodBeat.o(32469);
    }
}
