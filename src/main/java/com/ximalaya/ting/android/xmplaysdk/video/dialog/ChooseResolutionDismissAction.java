/*
 * Closure handed to ViewClickAspect when the area outside the resolution popup is tapped. When
 * run, it takes the listener from slot 0 and the JoinPoint from slot 2 of its stored state and
 * calls OutsideClickListener.handleClick, which closes the popup.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class ChooseResolutionDismissAction extends AroundClosure {
    public ChooseResolutionDismissAction(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] args) {
        AppMethodBeat.i(41254);
        Object[] state = this.state;
        OutsideClickListener.handleClick((OutsideClickListener) state[0], (JoinPoint) state[2]);
        AppMethodBeat.o(41254);
        return null;
    }
}
