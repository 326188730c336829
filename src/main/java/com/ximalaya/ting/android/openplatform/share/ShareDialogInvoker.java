/*
 * Around closure for a cancel click: run ignores the arguments passed to it, hands the captured
 * target and join point to CancelClickListener.handleClick, and always returns null.
 */
package com.ximalaya.ting.android.openplatform.share;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around closure. state[0] is the CancelClickListener target and state[2] its join point.
 */
public final class ShareDialogInvoker extends AroundClosure {

    public ShareDialogInvoker(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] args) {
        AppMethodBeat.i(40142);
        Object[] state = this.state;
        CancelClickListener.handleClick((CancelClickListener) state[0], (JoinPoint) state[2]);
        AppMethodBeat.o(40142);
        return null;
    }
}
