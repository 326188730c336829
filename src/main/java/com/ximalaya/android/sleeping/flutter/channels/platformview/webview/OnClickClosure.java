/*
 * Around-advice closure for title-bar clicks: when the click aspect proceeds, run calls
 * PlatformWebView.handleClick with the saved web view, the clicked view and the join point, and
 * returns null.
 */
package com.ximalaya.android.sleeping.flutter.channels.platformview.webview;

import android.view.View;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class OnClickClosure extends AroundClosure {
    public OnClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public final Object run(Object[] args) {
        AppMethodBeat.i(1525);
        // state: the web view, the clicked view and the join point
        Object[] state = this.state;
        PlatformWebView.handleClick((PlatformWebView) state[0], (View) state[1], (JoinPoint) state[2]);
        AppMethodBeat.o(1525);
        return null;
    }
}
