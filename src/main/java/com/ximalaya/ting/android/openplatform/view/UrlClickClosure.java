/*
 * AspectJ around closure for link-span clicks: when ViewClickAspect proceeds, run() forwards the
 * saved span and join point to DialogBuilder.UrlClickSpan.handleClick and returns null.
 */
package com.ximalaya.ting.android.openplatform.view;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class UrlClickClosure extends AroundClosure {

    public UrlClickClosure(Object[] object) {
        super(object);
    }

    @Override
    public final Object run(Object[] args) {
        AppMethodBeat.i(40159);
        Object[] state = this.state;
        // Index 0 holds the span and index 2 the join point, as set up in UrlClickSpan.onClick;
        // the view at 1 is not read.
        DialogBuilder.UrlClickSpan.handleClick((DialogBuilder.UrlClickSpan) state[0], (JoinPoint) state[2]);
        AppMethodBeat.o(40159);
        return null;
    }
}
