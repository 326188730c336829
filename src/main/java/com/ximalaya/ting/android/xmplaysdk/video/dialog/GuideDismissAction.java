/*
 * Closure given to ViewClickAspect for a tap on the guide overlay. When the aspect runs it, it
 * reads the listener from slot 0 and the JoinPoint from slot 2 of its stored state and calls
 * GuideClickListener.handleClick. It returns null because the click handler has no result.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class GuideDismissAction extends AroundClosure {
    public GuideDismissAction(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] args) {
        AppMethodBeat.i(41207);
        Object[] state = this.state;
        GuideClickListener.handleClick((GuideClickListener) state[0], (JoinPoint) state[2]);
        AppMethodBeat.o(41207);
        return null;
    }
}
