package com.ximalaya.android.sleeping.flutter.channels.platformview.webview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class InflateClosure extends org.a.b.a.a_2 {
    public InflateClosure(Object[] state) {
        super(state);
    }

    @Override
    public final Object run(Object[] args) {
        AppMethodBeat.i(1526);
        // state: the web view, the inflater, the layout id, the root and attachToRoot
        Object[] state = this.state;
        // Index 0 is not read. The order must match the state array built in createView, where the
        // root is the web view itself.
        View view = PlatformWebView.inflateView((LayoutInflater) state[1], org.a.b.a.b_2.a(state[2]),
                (ViewGroup) state[3], org.a.b.a.b_2.c(state[4]));
        AppMethodBeat.o(1526);
        return view;
    }
}
