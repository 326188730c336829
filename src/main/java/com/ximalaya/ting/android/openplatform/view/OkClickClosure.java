/*
 * AspectJ around closure for OK-button clicks: when ViewClickAspect proceeds, run() passes the
 * saved listener and join point to OkClickListener.handleClick and returns null.
 */
package com.ximalaya.ting.android.openplatform.view;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class OkClickClosure extends AroundClosure {
    public OkClickClosure(Object[] object) {
        super(object);
    }

    @Override
    public final Object run(Object[] args) {
        AppMethodBeat.i(40143);
        Object[] state = this.state;
        // The indexes follow the array built in OkClickListener.onClick: 0 is the listener and 2
        // is the join point; the view at 1 is unused.
        OkClickListener.handleClick((OkClickListener) state[0], (JoinPoint) state[2]);
        AppMethodBeat.o(40143);
        return null;
    }
}
