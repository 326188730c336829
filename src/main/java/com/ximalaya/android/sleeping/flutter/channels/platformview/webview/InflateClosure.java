/*
 * Around-advice closure for the layout inflation in PlatformWebView.createView: when the inflater
 * aspect proceeds, run unpacks the saved state and inflates through PlatformWebView.inflateView.
 * The inflated view goes back to the aspect.
 */
package com.ximalaya.android.sleeping.flutter.channels.platformview.webview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public final class InflateClosure extends AroundClosure {
    public InflateClosure(Object[] state) {
        super(state);
    }

    @Override
    public final Object run(Object[] args) {
        AppMethodBeat.i(1526);
        // state: the web view, the inflater, the layout id, the root and attachToRoot
        Object[] state = this.state;
        // Only indexes 1 to 4 are read, and their order must match the state array built in
        // createView.
        View view = PlatformWebView.inflateView((LayoutInflater) state[1], Conversions.intValue(state[2]),
                (ViewGroup) state[3], Conversions.booleanValue(state[4]));
        AppMethodBeat.o(1526);
        return view;
    }
}
