/*
 * AspectJ around closure for cancel-button clicks: when ViewClickAspect proceeds, run() passes the
 * saved listener and join point to CancelClickListener.handleClick and returns null.
 */
package com.ximalaya.ting.android.openplatform.view;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class CancelClickClosure extends AroundClosure {
    public CancelClickClosure(Object[] object) {
        super(object);
    }

    @Override
    public final Object run(Object[] args) {
        AppMethodBeat.i(40573);
        Object[] state = this.state;
        // The indexes match the array built in CancelClickListener.onClick: 0 is the listener and
        // 2 is the join point; the view at 1 is not read.
        CancelClickListener.handleClick((CancelClickListener) state[0], (JoinPoint) state[2]);
        AppMethodBeat.o(40573);
        return null;
    }
}
